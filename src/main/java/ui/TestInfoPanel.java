/*
 * Shows one stored test as a labelled form. Date, time and session are read-only labels bound to
 * the live model. Tester, comments, height and weight are edited through buffered models, and the
 * remaining fields are plain labels filled once from the test. Height and weight are shown in the
 * units from Prefs through UnitsConverter. Save commits the buffers into the test, refreshes the
 * ReportPanel and updates the test in the current Hibernate session through the @Transactional
 * save method.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueModel;

import data.Prefs;
import data.TestInfo;
import data.Units;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TestInfoPanel extends JPanel {

	private static final DateFormat dateFormat = DateFormat.getDateInstance();

	private static final DateFormat timeFormat = DateFormat.getTimeInstance();

	private static final DecimalFormat heightFormat = new DecimalFormat("0.0");

	public TestInfoPanel(final TestInfo test, final ReportPanel reportPanel) {
		super(new BorderLayout());
		JPanel fields = new LabelledPanel();
		final PresentationModel<TestInfo> testModel = new PresentationModel<TestInfo>(
				test);

		// Taken from the current Prefs when the panel is built, not from the test, so the value
		// reflects today's setting.
		final int anticipatoryTime = Prefs.getPrefs().getAnticipatoryTime();

		// One converter over the unbuffered date model feeds both the date label and the time
		// label, so they always agree.
		ValueModel dateModel = new CalendarConverter(testModel
				.getModel("date"));
		fields.add("Test Date:", BasicComponentFactory.createLabel(dateModel,
				dateFormat));
		fields.add("Test Time:", BasicComponentFactory.createLabel(dateModel,
				timeFormat));

		// Buffered, so tester edits reach the test only when Save calls triggerCommit.
		fields.add("Tester:", BasicComponentFactory
				.createTextField(testModel.getBufferedModel("tester")));

		JLabel medlabel = new JLabel("Medications:", JLabel.TRAILING);
		// Asks for top alignment so the label can line up with the top of the taller medication
		// panel.
		medlabel.setAlignmentY(Component.TOP_ALIGNMENT);
		fields.add(new MedicationPanel(test.getMedications()), medlabel);
		JTextArea commentsText = BasicComponentFactory
				.createTextArea(testModel.getBufferedModel("comments"));
		// Two visible rows; the scroll pane handles longer comments.
		commentsText.setRows(2);
		fields.add("Comments:", new JScrollPane(commentsText));

		Units units = Prefs.getPrefs().getUnits();
		ValueModel heightModel = UnitsConverter.fromCM(testModel
				.getBufferedModel("height"), units);
		ValueModel weightModel = UnitsConverter.fromKG(testModel
				.getBufferedModel("weight"), units);
		// Both fields use the "0.0" pattern and show one decimal place, for example 172.46 shows
		// as 172.5.
		JTextField heightText = BasicComponentFactory
				.createFormattedTextField(heightModel, heightFormat);
		JTextField weightText = BasicComponentFactory
				.createFormattedTextField(weightModel, heightFormat);
		// The unit names come from the same Units object used for conversion, so labels and values
		// match.
		fields.add("Height (" + units.getLengthUnits() + "):", heightText);
		fields.add("Weight (" + units.getWeightUnits() + "):", weightText);
		fields.add("Format:", new JLabel(formatString(test.getFormat())));
		fields.add("Session:", BasicComponentFactory.createLabel(testModel
				.getModel("session"), NumberFormat.getIntegerInstance()));
		fields.add("Serial number:", new JLabel(test.getSerial()));
		fields.add("Version:", new JLabel(test.getVersion()));
		fields.add("Inter-stimulus interval:", new JLabel(Integer.toString(test
				.getIsi())));
		fields.add("On time:", new JLabel(Integer.toString(test.getOnTime())));
		fields.add("Off time:", new JLabel(Integer.toString(test.getOffTime())));
		fields.add("Anticipatory time:", new JLabel(Integer
				.toString(anticipatoryTime)));
		// The import log row appears only when the test has recorded errors.
		if (!test.getErrors().isEmpty()) {
			fields.add("Import log:", new JScrollPane(new JList(test.getErrors()
					.toArray())));
		}
		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) {
				// Committing first means the report refresh and the database update both see the
				// edited values.
				testModel.triggerCommit();
				reportPanel.refresh(test);
				save(testModel.getBean());
			}
		}));
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Relies on the session supplied by TransactionalAspect; Session.update writes the committed
	 * test's state back to the database.
	 */
	@Transactional
	private void save(TestInfo test) {
		TransactionalAspect.getCurrentSession().update(test);
	}

	/**
	 * Formats 1 and 6 get names and any other value is shown by number, for example 3 gives "Test
	 * format 3".
	 */
	private static String formatString(int format) {
		switch (format) {
		case 1:
			return "Standard";
		case 6:
			return "Short form";
		}
		return "Test format " + format;
	}

}
