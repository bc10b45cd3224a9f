package db;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Gui.*;

import data.EventType;
import data.Response;
import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;
import data.TovaEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.hibernate.Session;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.DerbyDialect;
import org.junit.jupiter.api.Test;

import reports.AnalysisXMLReader;
import ui.SearchPanel;
import ui.SubjectsFrame;

/** Job 17: the program opens a database of schema version 1, upgrading it; version 0 in UpgradeFrom0JobTest. */
class UpgradeJobTest {

	static Connection create() throws Exception {
		File home = newHome();
		// A fresh database under the new home's .tova folder for each run.
		return DriverManager.getConnection("jdbc:derby:" + home + "/.tova/data;create=true");
	}

	static void sql(Connection c, String... statements) throws Exception {
		try (Statement st = c.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
	}

	/** Opens the database as the program does and returns its one test. */
	static TestInfo open(String subject) throws Exception {
		// Waiting for the subject list ensures the upgrade has finished before the tables are
		// queried.
		SubjectsFrame frame = start();
		JTable list = find(find(frame, SearchPanel.class, x -> true), JTable.class, x -> true);
		waitFor("subject listed", () -> list.getRowCount() == 1 && subject.equals(list.getModel().getValueAt(0, 1)));
		Session session = TransactionalAspect.getCurrentSession();
		session.beginTransaction();
		List<TestInfo> tests = TransactionalAspect.query(TestInfo.class);
		// The ten old types plus the six added by the upgrade.
		assertEquals(16, TransactionalAspect.query(EventType.class).size());
		session.getTransaction().commit();
		assertEquals(1, tests.size());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new AnalysisXMLReader().runReport(tests, 150, xml);
		// The total block, named T, must appear, so the upgraded test can be analysed; either
		// serialization of the name is accepted.
		assertTrue(xml.toString().contains("<name>T</name>") || xml.toString().contains("name=\"T\""));
		frame.dispose();
		return tests.get(0);
	}

	@Test
	void version1EventCodesAreRenamedAndCompleted() throws Exception {
		Connection c = create();
		// version 1: today's tables, the old event codes, without the six newer event types
		for (String s : new Configuration().addClass(SubjectInfo.class).addClass(SessionInfo.class)
				.addClass(EventType.class).generateSchemaCreationScript(new DerbyDialect()))
			sql(c, s);
		sql(c, "create table tovaschema (version integer)", "insert into tovaschema values (1)",
				"insert into tovasubjects (subjectnumber, firstname, lastname, groupnumber, birthdate, male)"
						+ " values (5, 'Alan', 'Turing', 0, '1990-06-23', 1)",
				"insert into tovatests (subjectid, testdate, sessionnumber, testtype, testformat, isi, ontime, offtime,"
						+ " height, weight) values (1, '2008-05-06 09:30:00', 1, 1, 1, 2000, 200, 300, 0, 0)");
		// The events below refer to these types by their generated ids, which follow this insert
		// order starting at 1.
		String[] old = { "stp", "tao", "tat", "tan", "tvf", "tvt", "tvn", "m1d", "m1u", "err" };
		for (String code : old)
			sql(c, "insert into tovaeventtypes (code) values ('" + code + "')");
		// start 0 s; focus 0 s; target 0.2 s; press 0.6 s: the first ISI answered in 400 ms
		long[][] events = { { 5, 0 }, { 6, 200000 }, { 8, 600000 } };
		for (int i = 0; i < events.length; i++)
			sql(c, "insert into tovaevents (sessionid, idx, eventtime, eventtypeid) values (1, " + i + ", "
					+ events[i][1] + ", " + events[i][0] + ")");
		c.close();
		// the test has no start event of its own yet: the upgrade adds the type, the events keep theirs
		TestInfo test = open("Turing");
		// The first event's old code must be renamed to its full name.
		assertEquals("tova visual focus point", test.getEvents().get(0).getEvent().getCode());
		assertEquals(Arrays.asList(400), test.getResponses().get(0).getTime());
	}
}
