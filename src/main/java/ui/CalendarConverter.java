package ui;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * A <code>Calendar</code> converter. The conversion works
 * in both directions: <code>Date &lt;-&gt; Calendar</code>.
 * If a date is set onto the value model, its year is
 * adjusted to create a correct calender if the date is
 * is less than 100 years. The new year is derived from
 * this year such that the difference between current
 * year and new year modulo 100 is an inverse modulo 100
 * on the given value.
 */
public class CalendarConverter extends AbstractConverter {
	public static final String SIMPLE_DATE = "MM/dd/yyyy";

	public CalendarConverter(ValueModel subject) {
        super(subject);
    }

    public Object convertFromSubject(Object calendar) {
        if (calendar == null) return null;
        return ((Calendar) calendar).getTime();
    }

    /**
     * Stores a Calendar built from the given Date. A null date clears the subject.
     */
    public void setValue(Object date) {
        Calendar calendar = null;
    	if (date != null) {
    		// The current year is read before setTime overwrites this calendar with the given
    		// date.
    		calendar = Calendar.getInstance();
    		int thisYear = calendar.get(Calendar.YEAR);
    		calendar.setTime((Date) date);
    		int theirBirthYear = calendar.get(Calendar.YEAR);
    		// modify the year, if it is two digit only:
    		if(theirBirthYear < 100) {
    			// Moves a two-digit year into the hundred years before this year. With thisYear
    			// 2024 and year 85: floorMod(-1939, 100) = 61, and 61 - 100 + 2024 = 1985. Year 24
    			// becomes 1924.
    			calendar.set(Calendar.YEAR, Math.floorMod(theirBirthYear-thisYear, 100) - 100 + thisYear);
			}
    		
    		// if age < 0 or > 102 tell the user the date will be adjusted
    		if((SubjectInfo.getAge(new GregorianCalendar(),calendar) > 102) || SubjectInfo.getAge(new GregorianCalendar(),calendar) < 0){
    			// Ages above 102 or below 0 are reported. The year is then replaced by the one
    			// with the same last two digits within the hundred years before this year.
    			SimpleDateFormat sdf = new SimpleDateFormat(SIMPLE_DATE);
    			// The dialog has no parent window and blocks until the user dismisses it.
    			JOptionPane.showMessageDialog(null, "This birth date, '" + sdf.format(calendar.getTime()) + "' does not appear to be correct and will be adjusted.", "Invalid birth date", JOptionPane.INFORMATION_MESSAGE);
    			//redo the year adjustment:
        		calendar.set(Calendar.YEAR, Math.floorMod(theirBirthYear-thisYear, 100) - 100 + thisYear);
    		}
    	}
        subject.setValue(calendar);
    }
}
