package util;

/**
 * A running mean and standard deviation of response times, or a normative
 * mean and standard deviation.
 */
public class MeanVariance {

	private long count;
	private double mean;
	private double sumSquares;
	/**
	 * NaN marks a running accumulator. A normative instance sets stddev directly, and getStddev
	 * returns it as given, with count 0.
	 */
	private double stddev = Double.NaN;

	public MeanVariance() {
	}

	/** A normative mean and standard deviation. */
	public MeanVariance(double mean, double stddev) {
		this.mean = mean;
		this.stddev = stddev;
	}

	/** Adds a value (Welford's method). */
	public void add(double value) {
		count++;
		double delta = value - mean;
		mean += delta / count;
		// delta uses the mean before the update, and value - mean uses the mean after it. Adding 2
		// and then 4 gives a mean of 3, a sumSquares of 2 and a stddev of sqrt(2/1) ≈ 1.41.
		sumSquares += delta * (value - mean);
	}

	public long getResponseCount() {
		return count;
	}

	public double getMean() {
		return mean;
	}

	/** The sample standard deviation; 0 for fewer than two values. */
	public double getStddev() {
		if (!Double.isNaN(stddev)) return stddev;
		return count < 2 ? 0 : Math.sqrt(sumSquares / (count - 1));
	}
}
