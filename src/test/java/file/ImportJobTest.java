/*
 * GUI and reader tests of importing text files. They check that the Import command stores new
 * tests, skips one already stored and sends a near match to Resolve Duplicates; they also check
 * the reader's field parsing, its error log and DuplicatesFinder's matching. open gives all the
 * tests one fresh home, one running main window and one folder for the files. Only the first test
 * stores anything; the other two read their files in memory.
 */
package file;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Gui.*;

import data.SubjectInfo;
import data.TestInfo;

import db.TransactionalAspect;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ui.DuplicatesFinder;
import ui.SubjectsFrame;

/** Job 13: import T.O.V.A. 7 files; the reader's and DuplicatesFinder's rules. */
class ImportJobTest {
	static SubjectsFrame frame;
	static File dir;

	@BeforeAll
	static void open() throws Exception {
		newHome();
		frame = start();
		dir = Files.createTempDirectory("tova7").toFile();
	}

	/**
	 * Builds a minimal file for subject 12, Ada, born 1995-12-10, with the given last name and
	 * date. The extra lines go before the responses, which are a press at 412 ms, an ISI with no
	 * press and an interrupt.
	 */
	static String file(String name, String date, String... more) {
		StringBuilder s = new StringBuilder("TOVA7\nsubject=12\ngroup=0\nfirst=Ada\nlast=" + name
				+ "\nbirthdate=1995-12-10\nsex=F\ndate=" + date + "\nanticipatory=150\n");
		for (String m : more) s.append(m).append('\n');
		s.append("responses\n:412\n:\nI:\n");
		return s.toString();
	}

	static File write(String name, String content) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	static TestInfo read(String content) throws IOException {
		// Set before every read, so the file's own anticipatory time is compared against 150 ms
		// and a difference is logged.
		Tova7File.useAnticipatoryTime(150);
		return new Tova7File(new ByteArrayInputStream(content.getBytes())).getTestInfo();
	}

	static void importFiles(File... files) {
		click(frame, "Import");
		choose(files);
	}

	static List<TestInfo> stored() {
		Session session = TransactionalAspect.getCurrentSession();
		session.beginTransaction();
		List<TestInfo> tests = TransactionalAspect.query(TestInfo.class);
		session.getTransaction().commit();
		return tests;
	}

	@Test
	void importNewSkipStoredAndResolveDuplicates() throws Exception {
		File first = write("first.tova7", file("Lovelace", "2008-05-06 09:30:00"));
		// The unreadable file brings up an error dialog, which is closed here, while the good file
		// is still stored.
		importFiles(first, write("bad.tova7", "not a T.O.V.A. 7 file\n"));
		javax.swing.SwingUtilities.getWindowAncestor(waitFor("error dialog",
				() -> anywhere(JTextArea.class, t -> t.getText().contains("Error importing 'bad.tova7'.")))).dispose();
		// Import runs apart from the test thread, so the test polls the database until the stored
		// test appears.
		waitFor("first stored", () -> stored().size() == 1);

		// the same test again is skipped; a subject differing only in name goes to Resolve Duplicates
		importFiles(first, write("second.tova7", file("King", "2008-06-06 09:30:00")));
		Window resolve = window("Resolve Duplicates");
		onEdt(() -> {
			// Choosing the stored subject files the second test under it instead of under a new
			// subject.
			find(resolve, JRadioButton.class, b -> b.getText().equals("Ada Lovelace")).doClick();
			return null;
		});
		click(resolve, "Done");
		waitFor("second stored under the same subject", () -> stored().size() == 2);
		List<TestInfo> tests = stored();
		assertEquals(tests.get(0).getSubject(), tests.get(1).getSubject());
		// The second test's first response keeps its press at 412 ms.
		assertEquals(Arrays.asList(412), tests.get(1).getResponses().get(0).getTime());
	}

	@Test
	void readerFieldsAndLog() throws Exception {
		// The bad isi is logged, an unknown field is logged and ignored, and a differing
		// anticipatory time is logged; format 6 and the auditory type are taken as given.
		TestInfo t = read(file("Lovelace", "2008-05-06 09:30:00", "type=auditory", "format=6", "tester=Dr. Who",
				"isi=abc", "colour=blue", "anticipatory=200"));
		assertFalse(t.isVisual());
		assertEquals(6, t.getFormat());
		assertEquals(2000, t.getIsi()); // the standard value for the bad number
		assertEquals("Dr. Who", t.getTester());
		assertEquals("Ada Lovelace", t.getSubject().getName());
		assertEquals(12, (int) t.getSubject().getSubject());
		assertFalse(t.getSubject().isMale());
		assertEquals(3, t.getResponses().size());
		assertTrue(t.getResponses().get(2).isInterrupt());
		String log = t.getErrors().toString();
		assertTrue(log.contains("bad number for isi"), log);
		assertTrue(log.contains("Unknown field 'colour' ignored"), log);
		assertTrue(log.contains("anticipatory time of 200 ms differs from the 150 ms"), log);

		// A response that can't be read becomes one with no press plus an entry in the log, and
		// the rest of the file is still read.
		TestInfo bad = read(file("Lovelace", "2008-05-06 09:30:00").replace(":412", ":4x2"));
		assertTrue(bad.getResponses().get(0).getTime().isEmpty());
		assertTrue(bad.getErrors().get(0).contains("unreadable response ':4x2'"));

		// A missing birth date or an unreadable test date makes the whole file fail with an
		// IOException.
		assertThrows(IOException.class, () -> read(file("Lovelace", "2008-05-06 09:30:00").replace("birthdate=1995-12-10\n", "")));
		assertThrows(IOException.class, () -> read(file("Lovelace", "May 6")));
	}

	@Test
	void duplicatesFinderMatchesAllIdentities() throws Exception {
		TestInfo t = read(file("Lovelace", "2008-05-06 09:30:00"));
		SubjectInfo same = new SubjectInfo();
		same.setName("Ada Lovelace");
		same.setSubject(12);
		SubjectInfo otherGroup = new SubjectInfo();
		otherGroup.setName("Ada Lovelace");
		otherGroup.setSubject(12);
		otherGroup.setGroup(2);
		DuplicatesFinder finder = new DuplicatesFinder();
		// A subject in another group is not a match: setSubject returns false and the test stays
		// alone in the finder's list.
		assertFalse(finder.setSubject(t, new ArrayList<SubjectInfo>(Arrays.asList(otherGroup))));
		assertEquals(1, finder.getTests().size());
		// With an exact match in the list, the test is given that very subject object.
		assertTrue(finder.setSubject(t, new ArrayList<SubjectInfo>(Arrays.asList(otherGroup, same))));
		assertSame(same, t.getSubject());
		assertEquals(1, finder.getTests().size());
	}
}
