package data;

/** A medication taken before a test. */
public class Medication {

	private String name;
	private double dosage;
	private double interval;
	private boolean challenge;

	/**
	 * Leaves every field at its default: null name, zero dosage and interval, no challenge.
	 */
	Medication() {
	}

	/**
	 * @param dosage dose in mg
	 * @param interval hours since the dose
	 * @param challenge whether the dose was a challenge dose
	 */
	public Medication(String name, double dosage, double interval, boolean challenge) {
		this.name = name;
		this.dosage = dosage;
		this.interval = interval;
		this.challenge = challenge;
	}

	public String getName() {
		return name;
	}

	public double getDosage() {
		return dosage;
	}

	public double getInterval() {
		return interval;
	}

	public boolean isChallenge() {
		return challenge;
	}
}
