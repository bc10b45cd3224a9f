/*
 * Exposes the user's settings as bound bean properties backed by java.util.prefs. Each getter
 * reads its key with a default, and each setter writes the key and fires a property change.
 * getPrefs hands out one shared instance on this package's user node, created on the first call.
 */
package data;

import com.jgoodies.binding.beans.Model;

import java.util.prefs.Preferences;

/** The user's preferences, kept across runs. */
public class Prefs extends Model {

	/** What the subject list shows. */
	public enum SubjectShow {
		NAME("Name"), ID("ID"), NAME_ID("Name and ID");

		private final String label;

		SubjectShow(String label) {
			this.label = label;
		}

		public boolean isShowName() {
			return this != ID;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private static Prefs prefs;

	private final Preferences store;

	Prefs(Preferences store) {
		this.store = store;
	}

	public static synchronized Prefs getPrefs() {
		if (prefs == null) prefs = new Prefs(Preferences.userNodeForPackage(Prefs.class));
		return prefs;
	}

	/**
	 * Stores the value as its string form, which getBoolean and getInt parse back, then notifies
	 * listeners. Callers read the old value before this write, so the event carries the previous
	 * setting.
	 */
	private void put(String property, Object oldValue, Object newValue) {
		store.put(property, newValue.toString());
		firePropertyChange(property, oldValue, newValue);
	}

	public boolean isAutomaticUpdate() {
		return store.getBoolean("automaticUpdate", true);
	}
	public void setAutomaticUpdate(boolean automaticUpdate) {
		put("automaticUpdate", isAutomaticUpdate(), automaticUpdate);
	}

	public Units getUnits() {
		// A stored name that matches no constant makes valueOf throw IllegalArgumentException.
		return Units.valueOf(store.get("units", Units.METRIC.name()));
	}
	/**
	 * Enum settings are stored by name so that valueOf can read them back. The old value is passed
	 * as null, so a change is fired even when the value stays the same.
	 */
	public void setUnits(Units units) {
		store.put("units", units.name());
		firePropertyChange("units", null, units);
	}

	public boolean isUniqueIDs() {
		return store.getBoolean("uniqueIDs", false);
	}
	public void setUniqueIDs(boolean uniqueIDs) {
		put("uniqueIDs", isUniqueIDs(), uniqueIDs);
	}

	public int getISI() {
		return store.getInt("ISI", 2000);
	}
	public void setISI(int isi) {
		put("ISI", getISI(), isi);
	}

	public int getOnTime() {
		return store.getInt("onTime", 200);
	}
	public void setOnTime(int onTime) {
		put("onTime", getOnTime(), onTime);
	}

	public int getOffTime() {
		return store.getInt("offTime", 300);
	}
	public void setOffTime(int offTime) {
		put("offTime", getOffTime(), offTime);
	}

	public int getAnticipatoryTime() {
		return store.getInt("anticipatoryTime", 150);
	}
	public void setAnticipatoryTime(int anticipatoryTime) {
		put("anticipatoryTime", getAnticipatoryTime(), anticipatoryTime);
	}

	public SubjectShow getSubjectUI() {
		return SubjectShow.valueOf(store.get("subjectUI", SubjectShow.NAME.name()));
	}
	public void setSubjectUI(SubjectShow subjectUI) {
		store.put("subjectUI", subjectUI.name());
		firePropertyChange("subjectUI", null, subjectUI);
	}
}
