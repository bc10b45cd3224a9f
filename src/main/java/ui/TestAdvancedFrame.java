/*
 * Edits the advanced test parameters: format 1 to 8, plus the ISI, on time and off time in
 * milliseconds. The public int fields hold the committed values that callers read, and the combo
 * box and text fields are only working copies. OK parses the fields and asks for confirmation when
 * they differ from the standard values, and commits only if both steps succeed. Cancel copies the
 * committed values back into the widgets. Default Values reloads from Prefs and normedFormat.
 * Closing hides the frame, so the values survive between openings.
 */
package ui;

import data.Prefs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TestAdvancedFrame extends JFrame {

	/**
	 * format is 1-based; normedFormat is the format passed in by the caller and is what a reset
	 * returns to.
	 */
	public int format, normedFormat, isi, onTime, offTime;

	/**
	 * Entry i stands for format i + 1, so the eight entries cover formats 1 to 8.
	 */
	private static String[] formats = new String[] { "1 (Standard)", "2",
			"3", "4", "5", "6 (Short form, 5-6 yrs)", "7", "8" };

	JComboBox formatCombo = new JComboBox(formats);

	JTextField isiText = new JTextField();

	JTextField onText = new JTextField();

	JTextField offText = new JTextField();

	public TestAdvancedFrame(boolean visual, int normedFormat) {
		super("Advanced");
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.normedFormat = normedFormat;
		// reset() assigns format again and fills the fields from Prefs before the widgets are laid
		// out.
		format = normedFormat;
		reset();

		JPanel topPanel = new JPanel();
		topPanel.add(new JLabel("Test Format:"));
		formatCombo.setSelectedIndex(normedFormat - 1);
		topPanel.add(formatCombo);
		add(topPanel, BorderLayout.NORTH);

		JPanel centerPanel = new LabelledPanel();
		addTime(centerPanel, "Inter-stimulus Interval (ISI)", isiText);
		addTime(centerPanel, "Stimulus On Time", onText);
		addTime(centerPanel, "Stimulus Off Time", offText);
		add(centerPanel, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		bottomPanel.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent ev) {
				if (commit())
					setVisible(false);
			}
		}));
		bottomPanel.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent ev) {
				set();
				setVisible(false);
			}
		}));
		bottomPanel.add(new JButton(new AbstractAction("Default Values") {
			public void actionPerformed(ActionEvent ev) {
				reset();
			}
		}));
		add(bottomPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Sets the changed values in the frame. Returns true if commit was successful and
	 * frame can close
	 */
	private boolean commit() {
		// Turns the 0-based combo index into a 1-based format, for example index 5 becomes format
		// 6.
		int newFormat = formatCombo.getSelectedIndex() + 1;
		int isiI, onTimeI, offTimeI;
		try {
			isiI = Integer.parseInt(isiText.getText());
			onTimeI = Integer.parseInt(onText.getText());
			offTimeI = Integer.parseInt(offText.getText());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "Please enter the times as whole milliseconds.");
			return false;
		}
		// Warns when the format differs from the currently committed one or when any time is not
		// 2000, 200 or 300 ms; for example ISI 1500 with everything else standard still asks.
		if (newFormat != format || isiI != 2000 || onTimeI != 200 || offTimeI != 300) {
			int result = JOptionPane
					.showConfirmDialog(
							null,
							"WARNING! You have changed the advanced T.O.V.A. test parameters. These changes will invalidate the comparison of this test data to any standard T.O.V.A. studies, including the T.O.V.A. norming studies. As a result, only the summary statistics, and no standard deviation/standard score values, can be reported for this test.",
							"Confirm changes?",
							JOptionPane.OK_CANCEL_OPTION);
			// Any answer other than OK, including closing the dialog, keeps the frame open without
			// committing.
			if (result != JOptionPane.OK_OPTION)
				return false;
		}
		// All four values are assigned together, only after parsing and confirmation have both
		// passed.
		format = newFormat;
		isi = isiI;
		onTime = onTimeI;
		offTime = offTimeI;
		return true;
	}

	/**
	 * Unlike the text fields, this writes the committed fields directly, so Default Values changes
	 * what callers read without pressing OK.
	 */
	private void reset() {
		Prefs prefs = Prefs.getPrefs();
		format = normedFormat;
		isi = prefs.getISI();
		onTime = prefs.getOnTime();
		offTime = prefs.getOffTime();
		set();
	}

	/**
	 * Copies the committed values into the widgets; format - 1 maps back to the combo index.
	 */
	private void set() {
		formatCombo.setSelectedIndex(format - 1);
		isiText.setText(Integer.toString(isi));
		onText.setText(Integer.toString(onTime));
		offText.setText(Integer.toString(offTime));
	}

	/**
	 * Adds a labelled row whose label is the name followed by a colon, for example "Stimulus On
	 * Time:", and whose content is the text field followed by "ms".
	 */
	static void addTime(JComponent panel, String name, JTextField text) {
		Container timePanel = Box.createHorizontalBox();
		timePanel.add(text);
		timePanel.add(new JLabel("ms"));
		panel.add(name + ":", timePanel);
	}
}
