package data;

import java.util.Arrays;
import java.util.Random;

/**
 * The sequence of targets and nontargets of a test format. A test is made of
 * sections of equal size; the infrequent sections come first, then the
 * frequent ones. The same format always gives the same sequence.
 */
public class TestPattern {

	private static final int SECTION = 162;
	private static final int INFREQUENT = 36;
	private static final int FREQUENT = 126;

	/** Practice: one section of 20 ISIs with 5 targets. */
	private static final TestPattern PRACTICE = new TestPattern(20, 5);
	/** Format 6: two halves, infrequent then frequent. */
	private static final TestPattern SHORT = new TestPattern(SECTION, INFREQUENT, FREQUENT);
	/** The other formats: four quarters, two infrequent then two frequent. */
	private static final TestPattern STANDARD = new TestPattern(SECTION, INFREQUENT, INFREQUENT, FREQUENT, FREQUENT);

	/**
	 * E.g. the standard pattern has 4 × 162 = 648 ISIs with 36 + 36 + 126 + 126 = 324 targets.
	 */
	private final int sectionSize;
	private final int[] sectionTargets;
	private final boolean[] targets;

	private TestPattern(int sectionSize, int... sectionTargets) {
		this.sectionSize = sectionSize;
		this.sectionTargets = sectionTargets;
		targets = new boolean[sectionSize * sectionTargets.length];
		// Seeded from the shape alone, so a format gives the same sequence in every run. Changing
		// the seed, the sizes or the shuffle changes which ISIs count as targets when stored tests
		// are analysed again.
		Random random = new Random(sectionSize * 31L + sectionTargets.length);
		for (int s = 0; s < sectionTargets.length; s++) {
			boolean[] section = new boolean[sectionSize];
			// Puts each section's targets first, then shuffles the section, so it holds exactly
			// its count, e.g. 36 of 162. One Random serves the sections in order, so each layout
			// depends on those before it.
			Arrays.fill(section, 0, sectionTargets[s], true);
			for (int i = sectionSize - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				boolean t = section[i];
				section[i] = section[j];
				section[j] = t;
			}
			System.arraycopy(section, 0, targets, s * sectionSize, sectionSize);
		}
	}

	public static TestPattern getForTest(TestInfo test) {
		switch (test.getFormat()) {
		// Every format other than 0 and 6, including an unknown one, gets the standard pattern.
		case 0:
			return PRACTICE;
		case 6:
			return SHORT;
		default:
			return STANDARD;
		}
	}

	public int size() {
		return targets.length;
	}

	/** Whether the ISI shows a target; none past the end, where a test's closing stop event may fall. */
	public boolean isTarget(int isi) {
		return isi < targets.length && targets[isi];
	}

	public int sectionSize() {
		return sectionSize;
	}

	public int sections() {
		return sectionTargets.length;
	}
}
