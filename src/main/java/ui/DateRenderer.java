package ui;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Formats the value of a calendar using the
 * given date formatter.
 */
public class DateRenderer extends FormattedRenderer<Calendar> {
    private final DateFormat fmt;
    
    public DateRenderer(DateFormat fmt) {
        super(Calendar.class);
        this.fmt = fmt;
    }

    @Override
    protected Object format(Calendar calendar) {
        // Only non-null Calendar values reach here. Anything else is rendered unformatted by the
        // superclass.
        return fmt.format(calendar.getTime());
    }
}
