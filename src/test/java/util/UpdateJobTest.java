/*
 * Drives the running Swing program through the ui.Gui helpers to check its update handling against
 * a local HTTP UpdateServer on port 8642, which announces one version at a time. The tests run in
 * @Order sequence and share static state set up once in open: the temp directory, the current
 * server (replaced by serve) and the main frame. Test 1 depends on 8.1 being served before
 * start(), and test 2 ends with 8.0 served.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;
import static ui.Gui.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ui.NewUpdate;
import ui.SubjectsFrame;
import updateserver.UpdateServer;

/** Jobs 14 to 16: Help's version, updates from the update-server stand-in, the interventions. */
@TestMethodOrder(OrderAnnotation.class)
class UpdateJobTest {
	static File temp;
	static UpdateServer server;
	static SubjectsFrame frame;

	@BeforeAll
	static void open() throws Exception {
		newHome();
		temp = Files.createTempDirectory("tova-tmp").toFile();
		// Set before start() because the test later reads the downloaded files and the install log
		// from temp.
		System.setProperty("java.io.tmpdir", temp.getPath());
		// Created before start() so the check made at start-up already finds 8.1, which test 1
		// waits for.
		server = new UpdateServer(8642, "8.1");
		frame = start();
	}

	@AfterAll
	static void close() {
		server.stop();
	}

	/**
	 * Stops the old server first so its port is free before the new one binds the same port.
	 */
	static void serve(String version) throws Exception {
		server.stop();
		server = new UpdateServer(8642, version);
	}

	@Test
	@Order(1)
	void automaticUpdateOffersTheNewerVersionAtStart() {
		waitFor("install button", () -> find(frame, JButton.class, b -> b.isVisible()
				&& "Install version 8.1".equals(b.getText())) != null);
	}

	@Test
	@Order(2)
	void helpSaysUpToDateOrDownloadsTheNewerVersion() throws Exception {
		click(frame, "Help");
		Window help = window("Help");
		assertNotNull(onEdt(() -> find(help, JLabel.class, l -> l.getText().startsWith("Version 8.0"))));

		// The program reports 8.0 itself, so serving 8.0 must give the up-to-date message.
		serve("8.0");
		click(help, "Update");
		answer("Your T.O.V.A. is up-to-date.", "OK");

		serve("8.1");
		// a download cut off leaves nothing that is later taken for the whole file
		click(help, "Update");
		waitFor("offer", () -> anywhere(javax.swing.JOptionPane.class, x -> String.valueOf(x.getMessage()).contains("is available")));
		// Stopping here, after the offer is shown, makes the download that follows "Yes" fail and
		// raise the "Exception Occurred" window.
		server.stop();
		answer("A new version of the TOVA, 8.1, is available.", "Yes");
		window("Exception Occurred").dispose();
		// Created directly rather than through serve, because the old server was already stopped
		// above.
		server = new UpdateServer(8642, "8.1");
		// a file already there is not downloaded again
		File readme = new File(temp, "TOVA_8.1.exe-readme.txt");
		Files.write(readme.toPath(), "kept".getBytes());
		click(help, "Update");
		answer("A new version of the TOVA, 8.1, is available.", "Yes");
		Window licence = window("Install T.O.V.A. 8.1?");
		assertNotNull(onEdt(() -> find(licence, JTextArea.class, t -> t.getText().contains("8.1 licence agreement"))));
		// The setup file must hold exactly the body the server sends for TOVA_8.1.exe, so the
		// interrupted download was not kept as complete.
		assertEquals("Stand-in setup file of T.O.V.A. 8.1\n", new String(Files.readAllBytes(new File(temp, "TOVA_8.1.exe").toPath())));
		assertTrue(new File(temp, "TOVA_8.1.exe.sig").exists());
		assertEquals("kept", new String(Files.readAllBytes(readme.toPath())));
		licence.dispose();
		help.dispose();

		// the command line's check
		serve("8.0");
		// With 8.0 served, null means no newer version was found.
		assertNull(DownloadUpdate.check(null));
	}

	@Test
	@Order(3)
	void installLogShownOnlyWithAnError() throws Exception {
		File log = new File(temp, "Tova8Install.log");
		// Of the two logged runs only the last is judged, and it has no ERROR, so no NewUpdate
		// window may show.
		Files.write(log.toPath(), "### Started install at 1\nERROR old\n### Started install at 2\nall went well\n".getBytes());
		onEdt(() -> new NewUpdate(frame));
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && w instanceof NewUpdate);
		// Now the last run contains an ERROR line, so the window must appear.
		Files.write(log.toPath(), "### Started install at 2\nERROR: could not copy\n".getBytes());
		Window shown = onEdt(() -> new NewUpdate(frame));
		assertTrue(shown.isShowing());
		shown.dispose();
	}

	@Test
	@Order(4)
	void interventionsListHomeAndSchool() {
		click(frame, "Interventions");
		Window w = window("Interventions");
		JTable table = find(w, JTable.class, x -> true);
		assertEquals(12, (int) onEdt(table::getRowCount));
		int school = 0;
		for (int r = 0; r < 12; r++) {
			if ("School".equals(table.getValueAt(r, 2))) school++;
			// matches needs the whole cell to be "None" or "Not", so longer texts that contain
			// these words still pass.
			assertFalse(String.valueOf(table.getValueAt(r, 3)).matches("None|Not"));
		}
		assertEquals(6, school);
		w.dispose();
	}
}
