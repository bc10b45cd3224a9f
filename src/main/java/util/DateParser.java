/*
 * Converts text to a GregorianCalendar by trying the default locale's long, medium and short date
 * styles in that order, and returns null when none of them parses it.
 */
package util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateParser {
    
    private static final DateFormat fmtLong = DateFormat.getDateInstance(DateFormat.LONG);
    private static final DateFormat fmtMedium = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private static final DateFormat fmtShort = DateFormat.getDateInstance(DateFormat.SHORT);

    public static GregorianCalendar parse(String s) {
        GregorianCalendar date = null;
        DateFormat[] fmts = {fmtLong, fmtMedium, fmtShort};
        // The date == null test ends the loop at the first style that parses, so a ParseException
        // simply hands the string to the next style.
        for (int i=0; i<fmts.length && date == null; i++) {
            try {
                Date d = fmts[i].parse(s);
                date = new GregorianCalendar();
                date.setTime(d);
            } catch (ParseException e) {
            }
        }
        return date;
    }
}
