/*
 * Repeatedly runs a full command sequence against the first device: it stores PTE info, queries
 * serial, user type, session types and version, sends stop, resume and mux toggles, then creates
 * and starts a practice session. Each pass builds a new USBD; the first exception ends the loop
 * and is shown in a dialog.
 */
package usbd;

import data.SubjectInfo;
import data.TestInfo;

import java.util.Calendar;

import ui.ExceptionDialog;

/**
 * Test Class to build up a scenario for interacting with the USBD.
 *
 */
public class USBDTestComm {

	public static void main(String[] args) {
		try {
			while (true) {
				USBD usbd = new USBD();

				usbd.storePTEInfo("this is a test");
				Calendar cal = Calendar.getInstance();
				SubjectInfo si = new SubjectInfo();
				si.setSubject(3333);
				si.setBirthDate(cal);
				TestInfo info = new TestInfo();

				info.setSerial("3333333");
				info.setSubject(si);
				// newPracticeSession temporarily sets format 0 while sending and then restores
				// this value.
				info.setFormat(0);
				info.setDate(Calendar.getInstance());

				String x = usbd.getSerialNumber();
				System.out.println("Serial: " + x);
				x = usbd.getUserType();
				System.out.println("User: " + x);
				String[] y = usbd.getSessionTypes();
				System.out.print("Session Types: ");
				for (String q : y) {
					System.out.print(q + ",");
				}
				System.out.println();
				x = usbd.getVersion();
				System.out.println("Version: " + x);

				usbd.stop();
				usbd.resume();
				usbd.mux(true);
				usbd.mux(false);
				usbd.mux(true);

				usbd.newPracticeSession(info);
				usbd.getSession();

				usbd.startPracticeSession("usbd");

				// Polls once a second; getStatus returns null for an unrecognized status, which
				// also ends the wait.
				while (usbd.getStatus() == USBD.Status.PROGRESS) {
					Thread.sleep(1 * 1000);
				}

				long credits = usbd.getRemainingCredits();
				System.out.println("Remaining credits are: " + credits);
			}// while
		}// try
		catch (Exception e) {
			new ExceptionDialog(e);
		}
	}// main
}
