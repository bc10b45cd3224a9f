/*
 * Gives a test on the simulated device from the main window, then checks Help, the instruction
 * cards, the command-line device programs and the check of session lines against the test being
 * given. The @BeforeAll setup adds and selects one subject, and newTest() opens the first step of
 * a new test for it. Tests that change the ftd2xx.speed or ftd2xx.devices system properties put
 * them back in finally blocks. Credits are 0 except around the one test that spends them, and Help
 * later expects 0 again, so the order matters.
 */
package usbd;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Gui.*;

import com.ftdichip.ftd2xx.TovaDevice;

import data.Response;
import data.SubjectInfo;
import data.TestInfo;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ui.SearchPanel;
import ui.SubjectPanel;
import ui.SubjectsFrame;

/** Jobs 7, 14, 18 and 19: give a test on the device, Help's device, the device programs, the instructions. */
@TestMethodOrder(OrderAnnotation.class)
class DeviceJobTest {
	/**
	 * The main window, shared by all tests.
	 */
	static SubjectsFrame frame;

	@BeforeAll
	static void open() throws Exception {
		newHome();
		// Set before start(), and restored to the same value by every test that changes it.
		System.setProperty("ftd2xx.speed", "150");
		frame = start();
		SearchPanel search = find(frame, SearchPanel.class, x -> true);
		SubjectPanel editor = find(frame, SubjectPanel.class, x -> true);
		// The subject is entered into the editor shown at start, saved and selected, so each test
		// finds it already loaded.
		type(field(editor, "Name:"), "Ada Lovelace");
		type(field(editor, "Birthdate:"), "Dec 10, 1990");
		click(editor, "Save");
		JTable subjects = find(search, JTable.class, x -> true);
		waitFor("subject listed", () -> subjects.getRowCount() == 1);
		onEdt(() -> {
			subjects.setRowSelectionInterval(0, 0);
			return null;
		});
	}

	static void newTest() throws InterruptedException {
		SubjectPanel editor = find(frame, SubjectPanel.class, x -> true);
		// Waits until the editor shows the subject, then New and Next>> open the first step of a
		// new test.
		waitFor("subject selected", () -> field(editor, "Name:").getText().equals("Ada Lovelace"));
		click(editor, "New");
		click(window("New Session"), "Next>>");
	}

	@Test
	@Order(1)
	void withoutCreditsTheTestStops() throws Exception {
		newTest();
		// Credits are still 0 here, so the program refuses to go on.
		answer("Not enough credits to take a test!", "OK");
		window("New Session").dispose();
	}

	@Test
	@Order(2)
	void giveAVisualTestThatIsStoredWithItsEvents() throws Exception {
		// One credit lets the test run, and it is spent by the end, as asserted below.
		TovaDevice.get().setCredits(1);
		newTest();
		Window entry = window("New Visual T.O.V.A. Test");
		// The tester box is the editable plain text field with no column count set.
		javax.swing.text.JTextComponent tester = find(entry, javax.swing.JTextField.class, x -> x.getColumns() == 0
				&& x.isEditable() && !(x instanceof javax.swing.JFormattedTextField));
		type(tester, "FAKE responses");
		// Advanced: changed times warn, the standard ones do not
		click(entry, "Advanced");
		Window advanced = window("Advanced");
		// The ISI box is found by its standard value, 2000, and set to 1500; OK then warns, and
		// Cancel leaves the advanced window open.
		type(find(advanced, javax.swing.JTextField.class, x -> x.getText().equals("2000")), "1500");
		click(advanced, "OK");
		answer("WARNING! You have changed the advanced T.O.V.A. test parameters.", "Cancel");
		// closing the warning is no consent either
		click(advanced, "OK");
		javax.swing.JOptionPane warning = waitFor("warning", () -> anywhere(javax.swing.JOptionPane.class,
				x -> String.valueOf(x.getMessage()).startsWith("WARNING! You have changed")));
		// The warning's window gets a WINDOW_CLOSING event, the same event its close box would
		// send.
		onEdt(() -> {
			Window w = javax.swing.SwingUtilities.getWindowAncestor(warning);
			w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		waitFor("warning closed", () -> !warning.isShowing());
		assertTrue(onEdt(advanced::isShowing));
		// With the standard values back, OK closes the window without a warning.
		click(advanced, "Default Values");
		click(advanced, "OK");
		waitFor("advanced closed", () -> !advanced.isShowing());
		click(entry, "Next>>");
		click(window("Launch T.O.V.A Session"), "OK");

		// calibration, the instructions, then the practice test and its results
		String results = answer("Yes to continue", "Yes");
		assertTrue(results.contains("Correct: 5 out of 5"), results);
		assertTrue(results.contains("Targets: 5"), results);

		// the test runs and is stored with its events, listed under the subject
		JTable tests = find(find(frame, SubjectPanel.class, x -> true), JTable.class, x -> true);
		waitFor("test listed", () -> tests.getRowCount() == 1 && "FAKE responses".equals(tests.getModel().getValueAt(0, 2)));
		TestInfo stored = waitFor("test taken", () -> {
			// the list is filled again after each change
			TestInfo t = tests.getRowCount() == 0 ? null : ((ui.TestTableModel) tests.getModel()).getRow(0);
			return t != null && t.tookTest() ? t : null;
		});
		// The one credit given was used, so none remain.
		assertEquals(0, new USBD().getRemainingCredits());
		List<Response> responses = stored.getResponses();
		assertTrue(responses.size() >= 648, "responses: " + responses.size());
		int hits = 0;
		// Only the first 648 responses are counted, and half of them, 324, carry a time.
		for (int i = 0; i < 648; i++)
			if (!responses.get(i).getTime().isEmpty()) hits++;
		assertEquals(324, hits); // the simulated subject answers each target
		// the closing stop event falls past the last ISI: no block counts an interruption
		assertEquals(0, reports.Analysis.analyze(stored, 150).get(6).getInterrupt());

		// Cancel during the calibration ends it: no instructions or practice follow
		TovaDevice.get().setCredits(1);
		// Credits go back to 1 for the cancel path; finally resets them to 0 and the speed to 150,
		// because the Help test expects 0 credits.
		System.setProperty("ftd2xx.speed", "1");
		try {
			newTest();
			click(window("New Visual T.O.V.A. Test"), "Next>>");
			Window launch = window("Launch T.O.V.A Session");
			click(launch, "OK");
			click(window("Progress"), "Cancel"); // the calibration's monitor
			// After 2.5 seconds, no instructions window may be showing.
			Thread.sleep(2500);
			for (Window w : Window.getWindows())
				assertFalse(w instanceof ui.MultimediaInstructions && w.isShowing(), "instructions shown");
			launch.dispose();
		} finally {
			TovaDevice.get().setCredits(0);
			System.setProperty("ftd2xx.speed", "150");
		}
	}

	@Test
	@Order(3)
	void helpShowsTheDeviceAndRunsItsTest() throws Exception {
		click(frame, "Help");
		Window help = window("Help");
		// The device's serial number and its 0 credits appear as labels.
		assertNotNull(onEdt(() -> find(help, JLabel.class, l -> l.getText().contains("(SN:TV80012345)"))));
		assertNotNull(onEdt(() -> find(help, JLabel.class, l -> l.getText().equals("0 credits remaining"))));
		click(help, "Test device");
		answer("T.O.V.A. USB Device was successfully tested.", "OK");
		help.dispose();

		// With ftd2xx.devices set to 0, Help reports that no device is connected; the property is
		// cleared afterwards even if the check fails.
		System.setProperty("ftd2xx.devices", "0");
		try {
			click(frame, "Help");
			Window none = window("Help");
			assertNotNull(onEdt(() -> find(none, JLabel.class, l -> l.getText().contains("No T.O.V.A. device connected."))));
			none.dispose();
		} finally {
			System.clearProperty("ftd2xx.devices");
		}
	}

	@Test
	@Order(4)
	void instructionCardsAdvanceWaitingForTheSwitch() throws Exception {
		System.setProperty("ftd2xx.speed", "1");
		try {
			// The elapsed time is measured until main returns.
			long start = System.currentTimeMillis();
			ui.MultimediaInstructions.main(new String[0]);
			// two cards wait for the simulated subject's press, a second each
			assertTrue(System.currentTimeMillis() - start > 2000);
		} finally {
			System.setProperty("ftd2xx.speed", "150");
		}
	}

	/**
	 * Runs a program in a new JVM with this class path and ftd2xx.speed 400, writes the input to
	 * its standard input, and collects merged output lines until one contains until or the output
	 * ends; the process is then destroyed and the text returned.
	 */
	static String run(String program, String input, String until) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dftd2xx.speed=400", "-cp",
				System.getProperty("java.class.path"), program).redirectErrorStream(true).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().flush();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder said = new StringBuilder();
		for (String l; said.indexOf(until) < 0 && (l = out.readLine()) != null;)
			said.append(l).append('\n');
		p.destroy();
		p.waitFor(10, TimeUnit.SECONDS);
		return said.toString();
	}

	@Test
	@Order(5)
	void deviceProgramsTalkToTheDevice() throws Exception {
		// Each program is run to its marker line and its output checked; in the credits run, 0
		// credits remain and the after-normal-order line never appears.
		assertTrue(run("usbd.USBDTestCmd", "serial\n", "Other side sent back").contains("sent back: TV80012345"));
		String comm = run("usbd.USBDTestComm", "", "Remaining credits are:");
		assertTrue(comm.contains("Session Types: usbd,pte,"), comm);
		String credits = run("usbd.USBDTestCredits", "", "message not accepted");
		assertTrue(credits.contains("Remaining credits is 0"), credits);
		assertFalse(credits.contains("after normal order is done"), credits);
		String session = run("usbd.USBDTestSession", "", "get session response:");
		assertTrue(session.contains("Status = 'finished'"), session);
	}

	@Test
	@Order(6)
	void sessionLinesThatDoNotMatchTheTestAreRefused() throws Exception {
		System.setProperty("ftd2xx.speed", "1");
		// The launch frame is made for subject 12, male, and each pass starts a device session for
		// a test that differs from it, expecting the session lines to be refused.
		USBD device = new USBD();
		TestInfo mine = test(12, true);
		ui.LaunchTovaFrame launch = onEdt(() -> new ui.LaunchTovaFrame(null, mine));
		// getSessionEvents is private, so it is reached by reflection; its exception arrives
		// wrapped in InvocationTargetException, whose cause carries the message compared below.
		java.lang.reflect.Method events = ui.LaunchTovaFrame.class.getDeclaredMethod("getSessionEvents", USBD.class);
		events.setAccessible(true);
		for (Object[] sent : new Object[][] { { test(77, true), "Wrong subject id 77" },
				{ test(12, false), "Subject sex doesn't match: f" } }) {
			device.newPracticeSession((TestInfo) sent[0]);
			device.startPracticeSession("usbd");
			// A started session reports PROGRESS, with a status code from 0 to 99.
			assertEquals(USBD.Status.PROGRESS, device.getStatus());
			assertTrue(device.getStatusCode() >= 0 && device.getStatusCode() < 100);
			Exception refused = assertThrows(java.lang.reflect.InvocationTargetException.class,
					() -> events.invoke(launch, device));
			assertEquals(sent[1], refused.getCause().getMessage());
		}
		launch.dispose();
	}

	/**
	 * Builds an unsaved visual test for a subject with the given number and sex, born and tested
	 * now, with timings of 2000, 200 and 300.
	 */
	static TestInfo test(int subject, boolean male) {
		SubjectInfo s = new SubjectInfo();
		s.setSubject(subject);
		s.setMale(male);
		s.setBirthDate(Calendar.getInstance());
		TestInfo t = new TestInfo();
		t.setSubject(s);
		t.setDate(Calendar.getInstance());
		t.setVisual(true);
		t.setIsi(2000);
		t.setOnTime(200);
		t.setOffTime(300);
		return t;
	}
}
