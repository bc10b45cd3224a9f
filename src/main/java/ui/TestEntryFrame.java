/*
 * First step in starting a new test. It checks that the USB device answers and has credits, reads
 * its serial number, hides the parent frame and shows a form for test date, tester, medications
 * and comments. The form is bound to a new TestInfo through a buffered PresentationModel. Next
 * commits the buffers, copies the advanced-frame parameters, the visual flag and the serial onto
 * the TestInfo, and opens LaunchTovaFrame. Back shows the parent again, and Cancel disposes both
 * frames.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;

import data.Medication;
import data.SubjectInfo;
import data.TestInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import usbd.USBD;

import util.DownloadUpdate;

public class TestEntryFrame extends JFrame {

	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * Returns the device only when it reports more than zero credits. Zero or fewer credits, or
	 * any exception while opening it or reading credits, shows a message and returns null.
	 */
	public static USBD checkCredits() {
		// ensure a dongle is plugged in
		USBD dongle;
		try {
			dongle = new USBD();
			if (dongle.getRemainingCredits() <= 0) {
				JOptionPane.showMessageDialog(null,
						"Not enough credits to take a test!");
				return null;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Can't communicate with the T.O.V.A. USB device!");
			return null;
		}
		return dongle;
	}

	public TestEntryFrame(final JFrame parent, final SubjectInfo subject,
			final boolean visual) {
		super("New " + (visual ? "Visual" : "Auditory") + " T.O.V.A. Test");

		// The advanced frame starts from the format chosen by the subject's age and stays alive,
		// hidden, between Advanced clicks.
		final TestAdvancedFrame advanced = new TestAdvancedFrame(visual,
				chooseFormat(subject));

		final TestInfo testInfo = new TestInfo();
		testInfo.setSubject(subject);
		testInfo.setVersion(DownloadUpdate.getCurrentVersion());
		final PresentationModel<TestInfo> testModel = new PresentationModel<TestInfo>(
				testInfo);

		final USBD dongle = checkCredits();
		// On failure the frame is disposed right away and the constructor returns; the parent is
		// still visible because it is hidden only further down.
		if (dongle == null) {
			dispose();
			return;
		}
		final String serial;
		try {
			serial = dongle.getSerialNumber();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Can't communicate with the T.O.V.A. USB device!");
			dispose();
			return;
		}

		// The parent is hidden only after both device checks have passed.
		parent.setVisible(false);

		// Date and age
		Box topPanel = Box.createVerticalBox();
		topPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		Date now = new Date();
		Box row = new Box(BoxLayout.LINE_AXIS);
		row.add(new JLabel("Test Date: "));
		// The field edits the buffered "date" property through CalendarConverter; setValue(now)
		// fills it with the current date and time in medium-date, short-time form.
		final JFormattedTextField testDateText = BasicComponentFactory
				.createFormattedTextField(new CalendarConverter(testModel
						.getBufferedModel("date")), dateFormat);
		testDateText.setValue(now);
		row.add(testDateText);
		topPanel.add(row);
		JPanel topRow = new JPanel();
		topRow.add(new JLabel("Subject's age at Session: "));
		// The age shown comes from the subject object, not from the test date in the field above.
		JLabel ageText = new JLabel(SubjectInfo.ageString(subject.getAge()));
		topRow.add(ageText);
		topPanel.add(topRow);

		// tester
		JPanel testerRow = new JPanel();
		testerRow.add(new JLabel("Tester: "));
		JTextField testerText = BasicComponentFactory.createTextField(testModel
				.getBufferedModel("tester"));
		Dimension dim = testerText.getPreferredSize();
		// Adds 200 pixels to the field's natural preferred width.
		dim.width += 200;
		testerText.setPreferredSize(dim);
		testerRow.add(testerText);
		topPanel.add(testerRow);

		// medications and comments
		ArrayList<Medication> meds = new ArrayList<Medication>();
		// The same list object is set on the TestInfo and handed to MedicationPanel.
		testInfo.setMedications(meds);
		final MedicationPanel medsPanel = new MedicationPanel(meds);
		JPanel commentsPanel = new JPanel(new BorderLayout(5, 5));
		commentsPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		commentsPanel.add(new JLabel("Comments:"), BorderLayout.NORTH);
		JTextArea commentsArea = BasicComponentFactory
				.createTextArea(testModel.getBufferedModel("comments"));
		JScrollPane scrollpane = new JScrollPane(commentsArea);
		commentsPanel.add(scrollpane, BorderLayout.CENTER);
		Dimension scrollDim = new Dimension(500, 300);
		commentsArea.setSize(scrollDim);

		// buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JButton(new AbstractAction("<<Back") {
			public void actionPerformed(ActionEvent ev) {
				parent.setVisible(true);
				TestEntryFrame.this.dispose();
			}
		}));
		buttonPanel.add(new JButton(new AbstractAction("Advanced") {
			public void actionPerformed(ActionEvent ev) {
				advanced.setVisible(true);
			}
		}));
		buttonPanel.add(new JButton(new AbstractAction("Next>>") {
			public void actionPerformed(ActionEvent ev) {
				// The commit must come first so the buffered date, tester and comments are written
				// into testInfo before the other setters and the launch.
				testModel.triggerCommit();
				// height and weight are not entered here; store defaults
				testInfo.setWeight(0);
				testInfo.setHeight(0);
				// Reads the advanced frame's public fields, which hold values committed by OK or
				// set by a reset, not unconfirmed text.
				testInfo.setFormat(advanced.format);
				testInfo.setIsi(advanced.isi);
				testInfo.setOnTime(advanced.onTime);
				testInfo.setOffTime(advanced.offTime);
				testInfo.setVisual(visual);
				testInfo.setSerial(serial);
				// This frame is passed along as the parent and is left open here.
				new LaunchTovaFrame(TestEntryFrame.this, testInfo);
			}
		}));
		buttonPanel.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent ev) {
				// Cancel disposes the hidden parent as well, instead of showing it again as Back
				// does.
				parent.dispose();
				TestEntryFrame.this.dispose();
			}
		}));

		JPanel generalPanel = new JPanel(new BorderLayout(5, 5));
		generalPanel.add(medsPanel, BorderLayout.NORTH);
		generalPanel.add(buttonPanel, BorderLayout.SOUTH);

		setLayout(new BorderLayout(5, 5));
		add(topPanel, BorderLayout.NORTH);
		add(commentsPanel, BorderLayout.CENTER);
		add(generalPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * An age in [4, 6) gives format 6 (short form) and every other age gives 1; for example 5.5
	 * gives 6, while 6.0 and 3.9 give 1.
	 */
	private int chooseFormat(SubjectInfo subject) {
		double age = subject.getAge();
		if (age < 4d || age >= 6d)
			return 1;
		return 6;
	}
}
