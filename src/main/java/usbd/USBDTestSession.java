package usbd;

import data.SubjectInfo;
import data.TestInfo;

import java.util.Calendar;
import java.util.Vector;

/**
 * Brings up a simple TOVA session.
 */
public class USBDTestSession {

	/**
	 * Builds a test scenario given the simulation environment. A sequence of
	 * commands is issued, then the status is polled until the test is finished.
	 * 
	 * @param args Command line arguments. Ignored.
	 * @throws Exception If TOVA fails to execute commands.
	 */
	public static void main(String[] args) throws Exception {
		USBD usbd = new USBD();

		usbd.fakeResponses(true);

		Calendar cal = Calendar.getInstance();
		SubjectInfo si = new SubjectInfo();
		si.setSubject(3333);
		si.setBirthDate(cal);

		TestInfo info = new TestInfo();

		info.setSerial("3333333");
		info.setSubject(si);
		info.setFormat(6);
		info.setVersion("8.0");
		// These times give a first stimulus after 0.2 s, a 0.1 s focus, then 1.9 s gaps, a 2.0 s
		// cycle.
		info.setIsi(2000);
		info.setOnTime(200);
		info.setOffTime(300);
		info.setVisual(true);
		info.setDate(Calendar.getInstance());

		// Setting this to true takes the practice path, which sends format 0 instead of 6.
		boolean practice = false;
		if (practice) {
			usbd.newPracticeSession(info);
		} else {
			usbd.newSession(info);
		}

		// Verify success of previous command
		Vector<String> v = usbd.getSession();

		if (practice) {
			usbd.startPracticeSession("usbd");
		} else {
			usbd.startUsbdSession();
		}

		while (true) {
			Thread.sleep(3000);
			System.out.println("Checking to see if test is done...");

			String status = usbd.getStatusRaw();
			System.out.println("Status = '" + status + "'");

			// Only an exact "finished" ends the loop. A reply of "finished" followed by a code
			// would loop forever.
			if (status.equals("finished")) {
				break;
			}
		}

		v = usbd.getSession();
		System.out.println("get session response: " + v);
	}
}
