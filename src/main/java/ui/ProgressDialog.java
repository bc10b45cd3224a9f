/*
 * Shows database-opening progress in a dialog through the Progress interface. Callers construct
 * it, call activate(), and then call startPhase() once per phase. setNote() follows each item, and
 * done() closes the dialog. The bar is indeterminate until the first phase starts.
 */
package ui;

import db.Progress;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class ProgressDialog implements Progress {

	private final JDialog openDB;
	private final JLabel label;
	private final JProgressBar progress;
	/**
	 * Counts setNote calls since the last startPhase.
	 */
	private int value;
	
	/**
	 * The dialog is non-modal, so activate() returns at once.
	 */
	public ProgressDialog(Frame parent) {
		openDB = new JDialog(parent, "Opening database");
		openDB.setLayout(new BorderLayout());
		label = new JLabel("Opening database...");
		openDB.add(label, BorderLayout.NORTH);
		progress = new JProgressBar();
		progress.setIndeterminate(true);
		openDB.add(progress, BorderLayout.SOUTH);
		openDB.pack();
		openDB.setLocationRelativeTo(parent);
	}
	
	public void activate() {
		openDB.setVisible(true);
	}

	/**
	 * Switches the bar to determinate and restarts it at zero. Example: startPhase("Loading", 3)
	 * followed by three setNote calls fills the bar to 3 of 3.
	 */
	public void startPhase(String phase, int max) {
		label.setText(phase);
		progress.setIndeterminate(false);
		progress.setMaximum(max);
		value = 0;
		progress.setValue(0);
	}

	public void setNote(String note) {
		label.setText(note);
		// Each note advances the bar by exactly one step, whatever the note says.
		progress.setValue(++value);
	}

	public void done() {
		openDB.dispose();
	}
}
