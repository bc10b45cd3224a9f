/*
 * Wraps another ValueModel so that readers never see null. When the base value is null, a fresh
 * SubjectInfo is exposed instead. The wrapper caches the substituted value in current and re-fires
 * base changes as "value" events to its own listeners. Writes go straight to the base, and current
 * changes only through the base's notification.
 */
package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class NewSubjectModel implements ValueModel {

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final ValueModel base;
	private Object current;

	public NewSubjectModel(final ValueModel base) {
		this.base = base;
		base.addValueChangeListener(new PropertyChangeListener() {
			{ propertyChange(null); }
			public void propertyChange(PropertyChangeEvent evt) {
				Object newValue = base.getValue();
				if (newValue == null) {
					// Each null from the base produces a new SubjectInfo, so two null
					// notifications yield two distinct objects.
					SubjectInfo subject = new SubjectInfo();
					newValue = subject;
				}
				Object oldValue = current;
				current = newValue;
				// PropertyChangeSupport skips the event when old and new are equal and non-null.
				support.firePropertyChange("value", oldValue, newValue);
			}
		});
	}

    public Object getValue() {
		return current;
	}

	public void setValue(Object newValue) {
		base.setValue(newValue);
	}

	public void addValueChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removeValueChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
