package ui;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.util.Calendar;

/**
 * Formats a calendar as the subject's age in X years, Y months, Z days
 */
public class AgeConverter extends AbstractConverter {

    public AgeConverter(ValueModel subject) {
        super(subject);
    }

    /**
     * Prefixes the text with " Age: ". A null calendar shows as an empty string instead of a label
     * with no age.
     */
    public Object convertFromSubject(Object calendar) {
        if (calendar == null) return "";
        return new StringBuilder(" Age: ")
                .append(SubjectInfo.ageString((Calendar) calendar))
                .toString();
    }

    /**
     * Ignored, so the age text is display-only and edits never reach the subject model.
     */
    public void setValue(Object string) {
        // Do nothing
    }
}
