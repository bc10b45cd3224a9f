/*
 * Turns the Save and Revert actions on when an edit is seen, either as text inserted into a
 * watched document or as any property change it is registered for. disable() turns both off again
 * after a save, a revert or a subject switch.
 */
package ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SubjectChange implements DocumentListener, PropertyChangeListener {
	private final Action save;
	private final Action revert;

	public SubjectChange(final Action save, final Action revert) {
		this.save = save;
		this.revert = revert;
	}

	public void insertUpdate(final DocumentEvent de) {
		enable();
	}

	/**
	 * Deletions and attribute changes leave Save and Revert as they are.
	 */
	public void removeUpdate(final DocumentEvent de) {
	}

	public void changedUpdate(final DocumentEvent de) {
	}

	public void propertyChange(final PropertyChangeEvent pce) {
		enable();
	}

	private void enable() {
		save.setEnabled(true);
		revert.setEnabled(true);
	}

	public void disable() {
		save.setEnabled(false);
		revert.setEnabled(false);
	}
}
