/*
 * Asks whether a new test session for a subject is visual or auditory, then opens a TestEntryFrame
 * for that subject. It passes the boolean true for visual and false for auditory. Visual is
 * preselected, and Cancel only closes this window.
 */
package ui;

import data.SubjectInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewSessionFrame extends JFrame {

	JRadioButton visual = new JRadioButton("Visual T.O.V.A. Test");
	JRadioButton auditory = new JRadioButton("Auditory T.O.V.A. Test");

	public NewSessionFrame(final SubjectInfo subject) {
		super("New Session");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel center = new JPanel();
		center.add(new JLabel("Session type:"));
		Box radio =  Box.createVerticalBox();
		radio.add(visual);
		radio.add(auditory);
		// The group makes the two choices mutually exclusive.
		ButtonGroup types = new ButtonGroup();
		types.add(visual);
		types.add(auditory);
		visual.setSelected(true);
		center.add(radio);
		add(center);
		JPanel bottom = new JPanel();
		bottom.add(new JButton(new AbstractAction("Next>>") {
			public void actionPerformed(ActionEvent e) {
				newSession(subject);
			}
		}));
		bottom.add(new JButton(new DisposeAction(this, "Cancel")));
		add(bottom, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * This frame is passed as the first argument and stays open. If neither button were selected,
	 * nothing would open.
	 */
	private void newSession(SubjectInfo subject) {
		if (visual.isSelected()) {
			new TestEntryFrame(this, subject, true);
		} else if (auditory.isSelected()) {
			new TestEntryFrame(this, subject, false);
		}
	}
}
