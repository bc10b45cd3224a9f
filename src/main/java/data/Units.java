/*
 * Pairs each measurement system with a display name, unit labels and factors that convert lengths
 * to centimetres and weights to kilograms.
 */
package data;

public enum Units {

	METRIC("Metric", "cm", 1, "kg", 1),
	/**
	 * IMPERIAL displays as English; 2.54 cm per inch and 0.45359237 kg per pound, so
	 * IMPERIAL.toCM(60) gives 152.4, while METRIC factors of 1 pass values through.
	 */
	IMPERIAL("English", "in", 2.54, "lb", 0.45359237);
	
	private final double cmFactor;
	private final double kgFactor;
	private final String name;
	private final String lengthUnits;
	private final String weightUnits;
	
	Units(String name, String lengthUnits, double cmFactor, String weightUnits, double kgFactor) {
		this.name = name;
		this.lengthUnits = lengthUnits;
		this.cmFactor = cmFactor;
		this.weightUnits = weightUnits;
		this.kgFactor = kgFactor;
	}
	
	public String toString() { return name; }
	public String getLengthUnits() { return lengthUnits; }
	public String getWeightUnits() { return weightUnits; }
	
	public double toCM(double length) {
		return length * cmFactor;
	}
	
	public double toKG(double weight) {
		return weight * kgFactor;
	}
	
}
