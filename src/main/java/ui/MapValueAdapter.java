/*
 * Exposes the value stored under one key of a map held by another ValueModel. Any change of the
 * outer model fires "value" with null old and new values so that listeners read it again. setValue
 * edits the current map in place and fires the real old and new values.
 */
package ui;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

/**
 * Simple implementation of {@link ValueModel} for Maps.
 * 
 */
public class MapValueAdapter implements ValueModel {
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private final ValueModel mapModel;
	private final Object key;

	public MapValueAdapter(ValueModel mapModel, Object key) {
		this.mapModel = mapModel;
		this.key = key;
		mapModel.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// PropertyChangeSupport fires when both values are null, so this always reaches
				// listeners.
				support.firePropertyChange("value", null, null);
			}
		});
	}

	@Override
	public Object getValue() {
		Object map = mapModel.getValue();
		// If the outer model holds no Map, for example null, reads give null and setValue does
		// nothing.
		if (map instanceof Map) {
			return ((Map) map).get(key);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object newValue) {
		Object o = mapModel.getValue();
		if (o instanceof Map) {
			Map<Object, Object> map = (Map<Object, Object>) o;
			Object oldValue;
			// A null value removes the key instead of storing null; the map is changed in place
			// and mapModel.setValue is not called.
			if (newValue == null) {
				oldValue = map.remove(key);
			} else {
				oldValue = map.put(key, newValue);
			}
			support.firePropertyChange("value", oldValue, newValue);
		}
	}

	public void addValueChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removeValueChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
