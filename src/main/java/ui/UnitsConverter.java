package ui;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import data.Units;

/** Convert between real units and our internal cm/kg units. */

public class UnitsConverter extends AbstractConverter {
	
	/**
	 * Size of one display unit in internal units. For example, with factor 2, a stored 10 shows as
	 * 5, and entering 5 stores 10.
	 */
	private final double factor;
	
	private UnitsConverter(ValueModel subject, double factor) {
		super(subject);
		this.factor = factor;
	}
	
	public static UnitsConverter fromKG(ValueModel subject, Units units) {
		return new UnitsConverter(subject, units.toKG(1.0));
	}
	
	public static UnitsConverter fromCM(ValueModel subject, Units units) {
		return new UnitsConverter(subject, units.toCM(1.0));
	}
	
	// called to get value to display
	@Override
	public Object convertFromSubject(Object si) {
		// Null passes through in both directions, so an empty field stays empty.
		if(si == null)
			return null;
		return ((Number)si).doubleValue()/factor;
	}
	
	// called to set value from displayed value
	@Override
	public void setValue(Object number) {
		Double si = null;
		
		if(number != null)
			si = ((Number)number).doubleValue()*factor;
		subject.setValue(si);
	}
}
