/*
 * Stores one subject with three tests straight through Hibernate, then works that subject's test
 * list from the main window to view, compare, save, export and delete the tests. The @BeforeAll
 * setup leaves the subject selected and the static tests table showing its three tests, and every
 * test method relies on that. The methods run in @Order sequence, since the deletions in the last
 * one remove rows that the earlier ones select. Each UI step goes through Gui, which polls on the
 * event thread and clicks later so that modal dialogs do not hold the test thread.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Gui.*;

import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import db.TransactionalAspect;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.qoppa.pdfViewer.PDFViewerBean;

/** Jobs 8 to 12: view, compare, save, export and delete stored tests. */
@TestMethodOrder(OrderAnnotation.class)
class ReportsJobTest {
	/**
	 * The temporary user.home for this class, set before start() so the database, preferences and
	 * lock are made there.
	 */
	static File home;
	static SubjectsFrame frame;
	/**
	 * The subject panel's test list, found once in open() and shared by every test method; its
	 * rows follow the selected subject.
	 */
	static JTable tests;

	/** Stores a subject with two taken tests and one never taken, as the program stores them. */
	@BeforeAll
	static void open() throws Exception {
		home = newHome();
		frame = start();
		SubjectInfo s = new SubjectInfo();
		s.setName("Ada Lovelace");
		s.setSubject(1);
		s.setBirthDate(new GregorianCalendar(1994, 0, 1));
		Session session = TransactionalAspect.getCurrentSession();
		session.beginTransaction();
		session.save(s);
		// Days 1 to 3 of July 2010, since GregorianCalendar counts months from 0 and 6 is July;
		// days 1 and 2 get responses, while day 3 gets none and stays a test never taken.
		for (int day = 1; day <= 3; day++) {
			TestInfo t = new TestInfo();
			t.setSubject(s);
			t.setDate(new GregorianCalendar(2010, 6, day, 9, 0));
			t.setSession(day);
			t.setVisual(true);
			t.setFormat(1);
			t.setIsi(2000);
			t.setOnTime(200);
			t.setOffTime(300);
			t.setTester("Tester " + day);
			if (day < 3) {
				TestPattern p = TestPattern.getForTest(t);
				List<Response> rs = new ArrayList<Response>();
				for (int i = 0; i < p.size(); i++) {
					List<Integer> times = new ArrayList<Integer>();
					// A time is recorded for each target and for every fiftieth ISI; for example,
					// i = 53 on day 2, if it is a target, gives 350 + 3 * 10 + 2 = 382. Index 0
					// always gets a time, which the Raw Data check below relies on.
					if (p.isTarget(i) || i % 50 == 0) times.add(350 + i % 10 * 10 + day);
					rs.add(new Response(false, false, times));
				}
				t.setResponses(rs);
			}
			session.save(t);
		}
		session.getTransaction().commit();

		// The search list is polled until it shows the stored subject, then that row is selected
		// so the subject panel loads the subject's tests.
		JTable subjects = find(find(frame, SearchPanel.class, x -> true), JTable.class, x -> true);
		waitFor("subject", () -> subjects.getRowCount() == 1);
		onEdt(() -> {
			subjects.setRowSelectionInterval(0, 0);
			return null;
		});
		tests = find(find(frame, SubjectPanel.class, x -> true), JTable.class, x -> true);
		waitFor("tests", () -> tests.getRowCount() == 3);

		// a test's date finds its subject
		javax.swing.JTextField search = find(find(frame, SearchPanel.class, x -> true), javax.swing.JTextField.class, x -> true);
		// Each pair is a search text and the subject count it should leave: July 2, 2010 matches
		// the day-2 test, July 9 matches none, and an empty text lists everyone again.
		for (String[] term : new String[][] { { "7/2/10", "1" }, { "7/9/10", "0" }, { "", "1" } }) {
			onEdt(() -> {
				search.setText(term[0]);
				search.postActionEvent();
				return null;
			});
			waitFor(term[0], () -> subjects.getRowCount() == Integer.parseInt(term[1]));
		}
		// The searches reload the list, so the subject is selected again and its three tests
		// awaited before any test method runs.
		onEdt(() -> {
			subjects.setRowSelectionInterval(0, 0);
			return null;
		});
		waitFor("tests again", () -> tests.getRowCount() == 3);
	}

	/**
	 * Selects rows from through to of the test list, both inclusive, on the event thread.
	 */
	static void select(int from, int to) {
		onEdt(() -> {
			tests.setRowSelectionInterval(from, to);
			return null;
		});
	}

	/**
	 * Waits until the window holds a PDF viewer that contains a label with an icon, which is taken
	 * as a rendered report page.
	 */
	static void shows(Window w) {
		waitFor("report pages", () -> find(w, PDFViewerBean.class, x -> true) != null
				&& find(find(w, PDFViewerBean.class, x -> true), JLabel.class, l -> l.getIcon() != null) != null);
	}

	@Test
	@Order(1)
	void viewATest() throws Exception {
		select(0, 0);
		click(find(frame, SubjectPanel.class, x -> true), "Show");
		Window view = window("View Test");
		shows(view);

		// Test Info: edit and save, in the chosen units
		JTabbedPane tabs = find(view, JTabbedPane.class, x -> true);
		onEdt(() -> {
			tabs.setSelectedIndex(1);
			return null;
		});
		type(field(view, "Tester:"), "Dr. Who");
		type(field(view, "Height (cm):"), "150.0");
		click(view, "Save");
		// Column 2 of the test list holds the tester, so the new name shows there once the save is
		// stored and the list is refilled.
		waitFor("saved", () -> "Dr. Who".equals(tests.getModel().getValueAt(0, 2)));
		TestInfo saved = onEdt(() -> ((TestTableModel) tests.getModel()).getRow(0));
		assertEquals(150.0, saved.getHeight(), 1e-9);

		// Raw Data: all ISIs with their errors, and a block's
		JTable raw = find(view, JTable.class, t -> t.getModel() instanceof RawDataTableModel);
		// There is one row for each of the 648 ISIs; Commission is expected at ISI 0 only when it
		// is not a target, because setup always recorded a time there.
		assertEquals(648, (int) onEdt(raw::getRowCount));
		assertEquals(TestPattern.getForTest(saved).isTarget(0) ? "" : "Commission", onEdt(() -> raw.getValueAt(0, 3)));
		onEdt(() -> {
			find(view, JRadioButton.class, b -> b.getText().equals("Q2")).doClick();
			return null;
		});
		// Q2 is the second quarter of the test: 648 / 4 = 162 rows, numbered from 163.
		waitFor("Q2", () -> raw.getRowCount() == 162 && raw.getValueAt(0, 0).equals(163));
		view.dispose();

		// a test never taken opens the launch window
		select(2, 2);
		click(find(frame, SubjectPanel.class, x -> true), "Show");
		window("Launch T.O.V.A Session").dispose();
	}

	@Test
	@Order(2)
	void compareTests() throws Exception {
		select(0, 1);
		click(find(frame, SubjectPanel.class, x -> true), "Compare");
		Window compare = window("Compare Tests");
		shows(compare);
		compare.dispose();
	}

	@Test
	@Order(3)
	void saveAReportAsPdfOrRtf() throws Exception {
		select(0, 0);
		click(find(frame, SubjectPanel.class, x -> true), "Show");
		Window view = window("View Test");
		shows(view);
		File dir = Files.createTempDirectory("reports").toFile();
		for (String[] kind : new String[][] { { "report.pdf", "%PDF" }, { "report.rtf", "{\\rtf" } }) {
			File file = new File(dir, kind[0]);
			// The viewer's save button is found by its tooltip and clicked later on the event
			// thread, so the test thread stays free to fill in the modal file chooser.
			javax.swing.JButton save = find(view, javax.swing.JButton.class, b -> "Save".equals(b.getToolTipText()));
			javax.swing.SwingUtilities.invokeLater(save::doClick);
			choose(file);
			// The file is polled until it starts with the format's header, %PDF or {\rtf, and
			// passes 1000 characters, because it may still be being written.
			waitFor(kind[0], () -> read(file).startsWith(kind[1]) && read(file).length() > 1000);
		}
		view.dispose();
	}

	@Test
	@Order(4)
	void exportATestAsXmlOrCsv() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		// Each entry is the radio button label, the file name and a text that the export must
		// contain.
		for (String[] kind : new String[][] { { "XML", "test.xml", "<validity>" }, { "Comma Separated Values", "test.csv", "\"T\"," } }) {
			select(0, 0);
			click(find(frame, SubjectPanel.class, x -> true), "Export");
			// The export dialog is reopened on each pass and found as the window that holds the
			// XML radio button.
			Window export = javax.swing.SwingUtilities.getWindowAncestor(
					waitFor("export", () -> anywhere(JRadioButton.class, b -> b.getText().equals("XML"))));
			click(export, kind[0]);
			click(export, "Export");
			File file = new File(dir, kind[1]);
			choose(file);
			// Polled until the file has bytes and holds the format's marker; the subject's last
			// name must appear as well.
			waitFor(kind[1], () -> file.length() > 0 && read(file).contains(kind[2]));
			assertTrue(read(file).contains("Lovelace"));
		}
	}

	/**
	 * Returns the whole file as text in the platform charset, or an empty string on any failure,
	 * so polling treats a file that is missing or not yet readable as not ready.
	 */
	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	@Order(5)
	void deleteTests() throws Exception {
		// Row 2 is removed through the Delete button and its confirmation.
		select(2, 2);
		click(find(frame, SubjectPanel.class, x -> true), "Delete");
		answer("Are you sure you want to delete", "OK");
		waitFor("deleted", () -> tests.getRowCount() == 2);

		// the Delete key
		select(1, 1);
		// The key press is posted later on the event thread, because the confirmation it opens is
		// modal.
		javax.swing.SwingUtilities.invokeLater(() -> tests.dispatchEvent(
				new KeyEvent(tests, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		answer("Are you sure you want to delete", "OK");
		waitFor("deleted", () -> tests.getRowCount() == 1);
		// After both deletions exactly one test remains in the database, not just in the list; the
		// query runs inside its own transaction.
		Session session = TransactionalAspect.getCurrentSession();
		session.beginTransaction();
		assertEquals(1, TransactionalAspect.query(TestInfo.class).size());
		session.getTransaction().commit();
	}
}
