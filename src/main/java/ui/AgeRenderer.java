package ui;

import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Given a calendar for the birth date, and an optional
 * calendar for the "now" date reference, renders the
 * subject's age as Y years, M months, D days.
 */
public class AgeRenderer extends FormattedRenderer<Calendar> {

    /**
     * Model for the reference "now" date
     */
    private final ValueModel now;

    /**
     * Creates a renderer using the current date/time
     * as the "now" reference.
     */
    public AgeRenderer() {
        // The "now" reference is fixed when the renderer is created, so a long-lived renderer
        // keeps measuring ages against that moment.
        this(new ValueHolder(new GregorianCalendar()));
    }

    /**
     * Creates a renderer using the given model.
     *
     * @param now the model containing the "now" date reference.
     */
    public AgeRenderer(ValueModel now) {
        super(Calendar.class);
        this.now = now;
    }

    @Override
    protected Object format(Calendar then) {
        double age = SubjectInfo.getAge((Calendar) now.getValue(), then);
        // Negative ages are shown by their magnitude, so -2.5 renders the same as 2.5.
        if (age < 0) age = -age;
        return SubjectInfo.ageString(age);
    }
}
