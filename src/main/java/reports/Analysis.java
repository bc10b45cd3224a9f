package reports;

import data.Response;
import data.TestInfo;
import data.TestPattern;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import util.MeanVariance;

/**
 * The measures of one block of a test. {@link #analyze} gives the blocks in
 * the order the report and the Raw Data tab read: the quarters Q1 to Q4, the
 * halves H1 and H2 and the total T for a test of four quarters; the halves
 * and the total for format 6. A block past the end of a stopped test holds
 * no ISI and is left out.
 */
public class Analysis {

	private final String name;
	private int target;
	private int nontarget;
	private int interrupt;
	private int error;
	private int omission;
	private int anticipatoryTarget;
	private int anticipatoryNontarget;
	private int multiple;
	private int omissionBlocks;
	private final MeanVariance correctResponse = new MeanVariance();
	private final MeanVariance commissionTimes = new MeanVariance();
	private final MeanVariance postCommission = new MeanVariance();

	private Analysis(String name) {
		this.name = name;
	}

	/**
	 * types holds one set per ISI, indexed like responses.
	 */
	public static List<Analysis> analyze(TestInfo test, int anticipatoryTime) {
		TestPattern pattern = TestPattern.getForTest(test);
		List<Response> responses = test.getResponses();
		List<EnumSet<Response.Type>> types = test.getTypes(anticipatoryTime);
		int sections = pattern.sections();
		int size = pattern.sectionSize();
		// Only four sections are quarters. Practice, with one section, is named H1.
		String prefix = sections == 4 ? "Q" : "H";

		List<Analysis> blocks = new ArrayList<Analysis>();
		for (int s = 0; s < sections; s++)
			blocks.add(analyze(prefix + (s + 1), pattern, responses, types, s * size, (s + 1) * size));
		if (sections == 4) {
			blocks.add(analyze("H1", pattern, responses, types, 0, 2 * size));
			blocks.add(analyze("H2", pattern, responses, types, 2 * size, 4 * size));
		}
		blocks.add(analyze("T", pattern, responses, types, 0, sections * size));
		// Blocks with no ISI are dropped, so after a drop each later block moves up a position.
		blocks.removeIf(b -> b.target + b.nontarget == 0);
		return blocks;
	}

	private static Analysis analyze(String name, TestPattern pattern, List<Response> responses,
			List<EnumSet<Response.Type>> types, int from, int to) {
		Analysis a = new Analysis(name);
		int omissionRun = 0;
		// Stops at the last response, so a short test fills only its early blocks.
		for (int isi = from; isi < Math.min(to, responses.size()); isi++) {
			Response r = responses.get(isi);
			EnumSet<Response.Type> t = types.get(isi);
			boolean isTarget = pattern.isTarget(isi);
			if (isTarget) a.target++;
			else a.nontarget++;
			// An interrupted or failed ISI counts as a target or nontarget and nothing else, and
			// leaves the omission run as it is.
			if (t.contains(Response.Type.INTERRUPT) || t.contains(Response.Type.ERROR)) {
				// Both flags can be set on one ISI; each is counted.
				if (r.isInterrupt()) a.interrupt++;
				if (r.isError()) a.error++;
				continue;
			}
			if (t.contains(Response.Type.MULTIPLE)) a.multiple++;
			// Checked in this order: anticipatory, commission, omission, then correct. MULTIPLE is
			// counted on top of any of them.
			if (t.contains(Response.Type.ANTICIPATORY)) {
				if (isTarget) a.anticipatoryTarget++;
				else a.anticipatoryNontarget++;
			} else if (t.contains(Response.Type.COMMISSION)) {
				a.commissionTimes.add(r.getTime().get(0));
			} else if (t.contains(Response.Type.OMISSION)) {
				a.omission++;
				// A run counts once, when it reaches its third omission. E.g. five omissions in a
				// row make one block.
				if (++omissionRun == 3) a.omissionBlocks++;
				continue;
			} else if (isTarget) {
				// A correct response may also be multiple; its time is the first press. A
				// post-commission one counts in both sets of times.
				a.correctResponse.add(r.getTime().get(0));
				if (t.contains(Response.Type.POSTCOMMISSION)) a.postCommission.add(r.getTime().get(0));
			}
			// Any other target ISI ends the run; nontargets between omissions do not.
			if (isTarget) omissionRun = 0;
		}
		return a;
	}

	public String getName() {
		return name;
	}

	public int getTarget() {
		return target;
	}

	public int getNontarget() {
		return nontarget;
	}

	public int getInterrupt() {
		return interrupt;
	}

	public int getError() {
		return error;
	}

	public int getOmission() {
		return omission;
	}

	public int getAnticipatoryTarget() {
		return anticipatoryTarget;
	}

	public int getAnticipatoryNontarget() {
		return anticipatoryNontarget;
	}

	public int getMultiple() {
		return multiple;
	}

	/** Runs of three or more omissions in a row. */
	public int getOmissionBlocks() {
		return omissionBlocks;
	}

	/** Response times of correct responses to targets. */
	public MeanVariance getCorrectResponse() {
		return correctResponse;
	}

	/** Response times of commission errors. */
	public MeanVariance getCommissionTimes() {
		return commissionTimes;
	}

	/** Response times of correct responses that follow a commission error. */
	public MeanVariance getPostCommission() {
		return postCommission;
	}

	/** d' = z(hit rate) - z(false alarm rate), each rate kept half a trial from 0 and 1. */
	public double getDPrime() {
		// d' needs both kinds of trial; a block without either gives 0.
		if (target == 0 || nontarget == 0) return 0;
		// Anticipatory presses count as neither a hit nor a false alarm.
		double hits = rate(correctResponse.getResponseCount(), target);
		double falseAlarms = rate(commissionTimes.getResponseCount(), nontarget);
		// E.g. a hit rate of 0.9 and a false alarm rate of 0.1 give 1.2816 - (-1.2816), about
		// 2.56.
		return inverseNormal(hits) - inverseNormal(falseAlarms);
	}

	private static double rate(long count, int trials) {
		// E.g. with 126 trials, half is about 0.00397, so 126 of 126 becomes about 0.996 and 0
		// becomes about 0.004. This keeps the z values finite.
		double half = 0.5 / trials;
		return Math.min(Math.max((double) count / trials, half), 1 - half);
	}

	/** The inverse of the standard normal distribution (Acklam's approximation). */
	static double inverseNormal(double p) {
		final double[] a = { -3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
				1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00 };
		final double[] b = { -5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
				6.680131188771972e+01, -1.328068155288572e+01 };
		final double[] c = { -7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
				-2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00 };
		final double[] d = { 7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
				3.754408661907416e+00 };
		// Tail formula outside these bounds, central formula between them. p must lie strictly
		// between 0 and 1; rate ensures that.
		if (p < 0.02425 || p > 1 - 0.02425) {
			double q = Math.sqrt(-2 * Math.log(p < 0.5 ? p : 1 - p));
			double x = (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
					/ ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
			// The upper tail is the lower-tail formula at 1 - p, negated by symmetry.
			return p < 0.5 ? x : -x;
		}
		double q = p - 0.5;
		double r = q * q;
		return (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
				/ (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
	}
}
