/*
 * Drives the subject screens of a fresh program started in a new user.home: the first start,
 * adding subjects with their warnings, editing and reverting, searching and sorting, preferences
 * and custom fields, and deleting a subject. The @BeforeAll setup finds the search panel, the
 * subject editor and the subject list once and shares them through static fields. The tests run in
 * @Order sequence and build on each other: the four subjects added in order 2 are the ones later
 * steps edit, find, sort and delete, so every row count asserted depends on that order.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Gui.*;

import data.CustomFieldManager;
import data.Prefs;
import data.SubjectInfo;
import data.Units;

import db.TransactionalAspect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 1 to 6: start, add, edit, find and delete subjects, preferences. */
@TestMethodOrder(OrderAnnotation.class)
class SubjectsJobTest {
	static File home;
	static SubjectsFrame frame;
	static SearchPanel search;
	static SubjectPanel editor;
	static JTable list;
	/**
	 * Set by a model listener whenever the list model fires off the event thread and never
	 * cleared, so a single such change stays recorded; it is volatile because the firing thread
	 * writes it and the test thread reads it.
	 */
	static volatile boolean changedOffEdt;

	@BeforeAll
	static void open() throws Exception {
		home = newHome();
		frame = start();
		search = find(frame, SearchPanel.class, x -> true);
		editor = find(frame, SubjectPanel.class, x -> true);
		list = find(search, JTable.class, x -> true);
		list.getModel().addTableModelListener(e -> changedOffEdt |= !SwingUtilities.isEventDispatchThread());
	}

	/**
	 * Reads a cell by header text: the view column is found by its header and converted to the
	 * model column, while the row index goes to the model unchanged. Returns null when no column
	 * has that header.
	 */
	static String cell(int row, String column) {
		return onEdt(() -> {
			for (int c = 0; c < list.getColumnCount(); c++)
				if (list.getColumnModel().getColumn(c).getHeaderValue().equals(column))
					return String.valueOf(list.getModel().getValueAt(row, list.convertColumnIndexToModel(c)));
			return null;
		});
	}

	/**
	 * Polls until the list shows n rows, failing after waitFor's timeout.
	 */
	static void rows(int n) throws InterruptedException {
		waitFor(n + " rows", () -> list.getRowCount() == n);
	}

	/**
	 * Types the three editor fields, committing each as leaving it would; an empty text clears the
	 * field and, for a formatted field, its value.
	 */
	static void fill(String id, String name, String birth) throws InterruptedException {
		type(field(editor, "Subject Id:"), id);
		type(field(editor, "Name:"), name);
		type(field(editor, "Birthdate:"), birth);
	}

	static void select(int row) {
		onEdt(() -> {
			list.setRowSelectionInterval(row, row);
			return null;
		});
	}

	@Test
	@Order(1)
	void startCreatesThePrivateDatabaseAndOpensTheMainWindow() throws Exception {
		// start() answered Private, so the private database folder exists under the new home.
		assertTrue(new File(home, ".tova/data").isDirectory());
		assertNotNull(onEdt(() -> find(frame, JLabel.class, l -> l.getIcon() != null)), "logo");

		// the next start opens the same database without asking
		Thread next = new Thread(() -> TransactionalAspect.init(new ProgressDialog(frame)));
		next.start();
		next.join(60000);
		assertFalse(next.isAlive(), "the next start asked or hung");

		// a second copy started beside the first says so and ends
		Process copy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-cp", System.getProperty("java.class.path"), "ui.UI").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(copy.getInputStream()));
		String said = "", l;
		while (!said.contains("already running") && (l = out.readLine()) != null)
			said += l;
		copy.destroy();
		copy.waitFor(10, TimeUnit.SECONDS);
		assertTrue(said.contains("already running"), said);
	}

	@Test
	@Order(2)
	void addSubject() throws Exception {
		click(search, "New");
		// Saving without a birth date shows a prompt and saves nothing.
		fill("", "Ada King Lovelace", "");
		click(editor, "Save");
		answer("Please fill in the birth date.", "OK");

		// The full name is split into parts: Ada King Lovelace is listed with Lovelace as Last and
		// King as Middle.
		fill("", "Ada King Lovelace", "Dec 10, 1990");
		onEdt(() -> {
			find(editor, JRadioButton.class, r -> r.getText().equals("Female")).doClick();
			return null;
		});
		click(editor, "Save");
		rows(1);
		assertEquals("Lovelace", cell(0, "Last"));
		assertEquals("King", cell(0, "Middle"));
		assertFalse(changedOffEdt, "the list changed off the event thread");

		// an empty id is numbered one past the highest; matches ask to continue
		click(search, "New");
		// Alan Turing shares Ada's birth date, so the save asks first and names the match; Ada was
		// numbered 1, so Alan becomes 2 and the next Ada Lovelace 3.
		fill("", "Alan Turing", "Dec 10, 1990");
		click(editor, "Save");
		assertTrue(answer("Continue?", "OK").contains("matching birthdates: Ada King Lovelace"));
		rows(2);
		click(search, "New");
		fill("", "Ada Lovelace", "Jan 2, 1995");
		click(editor, "Save");
		assertTrue(answer("Continue?", "OK").contains("matching names: Dec 10, 1990"));
		rows(3);
		click(search, "New");
		// Id 2 already belongs to Alan Turing; Cancel drops this save, so the list stays at 3 and
		// the next save with an empty id gives Grace 4.
		fill("2", "Grace Hopper", "Mar 4, 1996");
		click(editor, "Save");
		assertTrue(answer("Continue?", "Cancel").contains("matching identifiers: Alan Turing"));
		click(search, "New");
		fill("", "Grace Hopper", "Mar 4, 1996");
		click(editor, "Save");
		rows(4);
		// Grace's row is found by last name, and her number is read from model column 0.
		assertEquals(4, (int) waitFor("Grace's number", () -> {
			for (int r = 0; r < list.getRowCount(); r++)
				if ("Hopper".equals(cell(r, "Last"))) return Integer.valueOf(
						String.valueOf(list.getModel().getValueAt(r, 0)));
			return null;
		}));
	}

	@Test
	@Order(3)
	void editSubjectSavesOrReverts() throws Exception {
		javax.swing.text.JTextComponent name = field(editor, "Name:");
		select(0); // Hopper, sorted by last name
		waitFor("editor", () -> name.getText().equals("Grace Hopper"));
		type(name, "Grace Brewster Hopper");
		click(editor, "Save");
		waitFor("the change listed", () -> "Brewster".equals(cell(0, "Middle")));

		select(0);
		waitFor("editor", () -> name.getText().equals("Grace Brewster Hopper"));
		type(name, "Somebody Else");
		// Revert drops the typed name and shows the stored one again.
		click(editor, "Revert");
		waitFor("reverted", () -> name.getText().equals("Grace Brewster Hopper"));

		// a year typed short is taken within the last hundred years
		javax.swing.text.JTextComponent birth = field(editor, "Birthdate:");
		// The typing runs on its own thread while the test thread polls for the reformatted date;
		// the year 050 comes back as 1950.
		new Thread(() -> type(birth, "Dec 10, 050")).start();
		waitFor("year in the last century", () -> birth.getText().equals("Dec 10, 1950"));
		click(editor, "Revert");
		// Revert restores Grace's stored birth date.
		waitFor("reverted", () -> birth.getText().equals("Mar 4, 1996"));
	}

	@Test
	@Order(4)
	void findSubjects() throws Exception {
		JTextField box = find(search, JTextField.class, x -> true);
		// Each pair is a search text and the rows it should leave among the four subjects: love
		// matches both Lovelaces, 3 the subject numbered 3, 12/10/90 the two born on Dec 10, 1990,
		// and an empty text lists all of them.
		for (String[] term : new String[][] { { "love", "2" }, { "3", "1" }, { "12/10/90", "2" }, { "", "4" } }) {
			onEdt(() -> {
				box.setText(term[0]);
				box.postActionEvent();
				return null;
			});
			rows(Integer.parseInt(term[1]));
		}

		// a header click sorts, a second reverses
		java.awt.Rectangle first = onEdt(() -> list.getTableHeader().getHeaderRect(1));
		for (String expected : new String[] { "Ada", "Grace" }) {
			SwingUtilities.invokeLater(() -> list.getTableHeader().dispatchEvent(new java.awt.event.MouseEvent(
					list.getTableHeader(), java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, first.x + 2, first.y + 2, 1, false)));
			waitFor("sorted by first name", () -> list.getRowCount() == 4 && expected.equals(cell(0, "First")));
		}

		// the combo switches the columns and is remembered
		JComboBox<?> show = find(search, JComboBox.class, x -> true);
		onEdt(() -> {
			show.setSelectedItem(Prefs.SubjectShow.ID);
			return null;
		});
		// The ID view has four columns with Subject ID first, and the choice is stored as ID under
		// subjectUI in the Prefs package's preferences node.
		waitFor("ID columns", () -> list.getColumnModel().getColumn(0).getHeaderValue().equals("Subject ID") && list.getColumnCount() == 4);
		assertEquals("ID", Preferences.userNodeForPackage(Prefs.class).get("subjectUI", null));
	}

	@Test
	@Order(5)
	void preferencesAreKeptAndCustomFieldsAddedAndRemoved() throws Exception {
		click(frame, "Preferences");
		java.awt.Window prefs = window("Preferences");
		// The ISI is set and the English units button chosen; both are read back from the
		// preferences store below.
		type(field(prefs, "ISI"), "1500");
		onEdt(() -> {
			find(prefs, JRadioButton.class, r -> r.getText().startsWith("English")).doClick();
			return null;
		});
		click(prefs, "Add");
		// Add opens an option pane with a text box: the box is found and filled first, then answer
		// finds the pane by its message and clicks OK.
		JTextField name = waitFor("name box", () -> {
			javax.swing.JOptionPane pane = anywhere(javax.swing.JOptionPane.class, x -> true);
			return pane == null ? null : find(pane, JTextField.class, x -> true);
		});
		onEdt(() -> {
			name.setText("School");
			return null;
		});
		answer("Custom field name", "OK");
		waitFor("field stored", () -> new CustomFieldManager().fieldNames().contains("School"));

		Preferences store = Preferences.userNodeForPackage(Prefs.class);
		assertEquals(1500, store.getInt("ISI", 0));
		assertEquals(Units.IMPERIAL.name(), store.get("units", null));

		// a subject editor made now shows the field
		SubjectPanel panel = onEdt(() -> new SubjectPanel(new com.jgoodies.binding.value.ValueHolder(), frame));
		waitFor("School field", () -> find(panel, JLabel.class, l -> "School:".equals(l.getText())) != null);

		// The field is then removed directly through CustomFieldManager, and the store no longer
		// lists it.
		new CustomFieldManager().removeField("School");
		assertFalse(new CustomFieldManager().fieldNames().contains("School"));
	}

	@Test
	@Order(6)
	void deleteSubjectWithItsTests() throws Exception {
		int before = onEdt(list::getRowCount);
		select(0);
		// waitFor needs a non-null result, so the selection check returns TRUE or null; the chosen
		// subject is then read from model row 0.
		SubjectInfo chosen = waitFor("selection", () -> list.getSelectedRow() == 0 ? Boolean.TRUE : null) != null
				? onEdt(() -> ((SubjectTableModel) list.getModel()).getRow(0)) : null;
		// A test for the chosen subject is stored straight through Hibernate, in its own
		// transaction, before the delete.
		data.TestInfo test = new data.TestInfo();
		test.setSubject(chosen);
		test.setDate(new java.util.GregorianCalendar());
		org.hibernate.Session session = TransactionalAspect.getCurrentSession();
		session.beginTransaction();
		session.save(test);
		session.getTransaction().commit();

		// Delete asks with the subject's name; OK removes the subject, so the list shrinks by one
		// and no SessionInfo row remains.
		click(search, "Delete");
		answer("Are you sure you want to delete " + chosen.getName(), "OK");
		rows(before - 1);
		session = TransactionalAspect.getCurrentSession();
		session.beginTransaction();
		assertTrue(TransactionalAspect.query(data.SessionInfo.class).isEmpty());
		session.getTransaction().commit();
	}
}
