package usbd;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.Service;
import com.ftdichip.ftd2xx.StopBits;

import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;
import data.TovaEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Class that controls the TOVA through Java code via the USB interface.
 */
public class USBD {
	enum UserType {
		CLINICAL, SCREENING, RESEARCH, SCHOOL;

		public String toLC() {
			return toString().toLowerCase();
		}
	}

	public enum Status {
		NONE, CALIBRATING, WAITING, READY, PROGRESS, PAUSED, ERROR, FINISHED, CREDITED;

		public String toLC() {
			return toString().toLowerCase();
		}

		/**
		 * Overloads rather than overrides Object.equals and matches the lowercase name, so
		 * "finished" matches FINISHED. A null status throws NullPointerException.
		 */
		public boolean equals(String status) {
			return status.equals(toLC());
		}
	}

	private static int speed = 115200;

	private final Device device;
	/**
	 * Holds characters of an unfinished line between myReadline calls, so text received before a
	 * timeout is kept and starts the next line.
	 */
	private StringBuffer partialReadBuffer = new StringBuffer("");

	/**
	 * These formatters are shared by every instance, and SimpleDateFormat keeps mutable state, so
	 * calls from different threads must not overlap.
	 */
	static DateFormat fmtTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Locates the first FTDI device in the system.
	 * 
	 * @throws Exception
	 */
	public USBD() throws Exception {
		Device[] usbds;
		try {
			// Wraps native-library load failures into a checked Exception, so callers only need to
			// handle one type.
			usbds = Service.listDevices();
		} catch (UnsatisfiedLinkError e) {
			throw new Exception(e);
		} catch (NoClassDefFoundError e) {
			throw new Exception(e);
		}

		if (usbds.length == 0) {
			throw new Exception("No FTDI devices found.");
		}

		// Only the first listed device is used, in whatever order listDevices returns.
		device = usbds[0];
		DeviceDescriptor descriptor = device.getDeviceDescriptor();
		System.out.println("Manufacturer: " + descriptor.getManufacturer());
		System.out.println("Serial Number: " + descriptor.getSerialNumber());
		System.out.println("Product Description: " + descriptor.getProductDescription());
		System.out.println("Found FDTI device " + device.toString());
	}

	/**
	 * Used to send commands over serial. Just spits bytes out one by one, waiting
	 * until the transmit queue is empty before each one.
	 * 
	 * @param s
	 * @throws Exception
	 */
	public void myTransmit(String s) throws Exception {
		for (int i = 0; i < s.length(); i++) {
			// Waits for the transmit queue to empty before each byte, so only one byte is in
			// flight at a time. The device must already be open.
			while (device.getTransmitQueueStatus() > 0) {
				Thread.sleep(10);
			}
			device.write(s.charAt(i));
		}
	}

	/**
	 * Open the device and set it up to talk to the USBD. This <b>must</b> be
	 * called before reading or writing to the device. The device
	 * <b>must</b> be closed again after use in order to free system resources.
	 * 
	 * @throws FTD2xxException
	 * @throws InterruptedException
	 */
	void open() throws FTD2xxException, InterruptedException {
		device.open();

		// Purging after open discards bytes left from an earlier session, so they are not read as
		// a reply.
		device.setUSBParameters(4096, 4096);
		device.purgeTransmitBuffer();
		device.purgeReceiveBuffer();
		final Port port = device.getPort();

		// Sets 115200 baud, 8 data bits, no parity, 1 stop bit and no flow control.
		port.setBaudRate(speed);
		port.setDataCharacteristics(DataBits.DATA_BITS_8, StopBits.STOP_BITS_1, Parity.NONE);
		port.setFlowControl(FlowControl.NONE);
		port.setRTS(false);
		port.setDTR(false);
		// Gives the port 100 ms to settle before the first transmit.
		Thread.sleep(100);
	}

	/**
	 * Closes the handle to the usb port device. This <b>must</b> be called when
	 * finished with the USB port.
	 * 
	 * @throws FTD2xxException
	 */
	public void close() throws FTD2xxException {
		device.close();
	}

	/**
	 * Clears the buffers on the attached USB device, and sends a new line until an
	 * <code>OK</code> is received from the serial device.
	 * 
	 * @throws Exception
	 */
	void flushFIFOs() throws Exception {
		// Makes two rounds of newlines, each waiting for up to ten 1 s reads, so this can take
		// about 20 s. If no OK arrives, only the partial line is dropped and no error is raised.
		for (int k = 0; k < 2; k++) {
			System.out.println("Sending newline...");
			myTransmit("\r\n\r\n\r\n\r\n");

			for (int j = 0; j < 10; j++) {
				String line = myReadline(1000);
				// After an OK, lines are drained until one read times out after 100 ms.
				if (line != null && line.equals("OK")) {
					System.out.println("Got line back: '" + line + "'");

					// Read left over responses
					while ((line = myReadline(100)) != null) {
					}
					return;
				}
			}
		}

		// If all else fails, clear these
		partialReadBuffer = new StringBuffer("");
	}

	/**
	 * Receives a full line from the USB port.
	 * 
	 * @param timeoutMS Amount of time to block for data to be received in ms.
	 * @return String line read from serial device (not including newline).
	 * @throws Exception
	 */
	public String myReadline(long timeoutMS) throws Exception {
		long start = System.currentTimeMillis();
		long delta = 0;
		int spin = 0;

		do {
			if (device.getReceiveQueueStatus() > 0) {
				int ch = device.read();

				// A line ends only at '\r', and '\n' is dropped. So "\r\n" yields one line, and a
				// bare "\n" never ends a line.
				if (ch != '\n' && ch != '\r') {
					partialReadBuffer.append((char) ch);
				} else if (ch == '\r') {
					String ret = partialReadBuffer.toString();
					partialReadBuffer = new StringBuffer();

					if (delta > 1000) { // Log long responses
						System.out.println("  Long response took " + delta);
					}

					return ret;
				}
			} else {
				spin++;
			}

			delta = System.currentTimeMillis() - start;
		} while (delta < timeoutMS);

		// Returns null on timeout. Any partial text stays buffered.
		System.out.println("  Timeout! " + delta);
		return null;
	}

	// Helpful wrappers for the generalized commands below

	String commandChecked(String cmd) throws Exception {
		return commandChecked(cmd, null);
	}

	String commandChecked(String cmd, String parameters) throws Exception {
		// A reply with no lines before OK makes get(0) throw ArrayIndexOutOfBoundsException.
		return commandGeneral(cmd, parameters, 1).get(0);
	}

	public void debugCommandVoid(String cmd) throws Exception {
		commandVoid(cmd);
	}

	void commandVoid(String cmd) throws Exception {
		commandVoid(cmd, null);
	}

	void commandVoid(String cmd, String parameters) throws Exception {
		commandGeneral(cmd, parameters, 0);
	}

	/**
	 * Sends a command to the USB device, waits for the response, and includes all
	 * standard logic for retrying, CRC checking, etc.
	 * 
	 * @param cmd                String of the command.
	 * @param data               Optional data to append to the command.
	 * @param numLinesToReadBack Expected number of lines before <code>OK</code>;
	 *                           currently unused.
	 * @throws Exception         If there is an issue issuing the command or a
	 *                           mismatch is spotted in response.
	 */
	Vector<String> commandGeneral(String cmd, String data, int numLinesToReadBack) throws Exception {
		// Each command opens and closes the device itself. If open throws, it happens before the
		// try, so close is not called.
		open();
		int maxRetrys = 3;

		Vector<String> ret = null;

		try {
			// Makes up to three attempts. Only USBDRetryableException subclasses are retried, and
			// each attempt flushes and resends everything.
			for (int curRetry = 1; curRetry <= maxRetrys; curRetry++) {
				try {
					flushFIFOs();

					ret = new Vector<String>();
					myTransmit(cmd + "\r\n");
					System.out.println("Sending: '" + cmd + "'");

					// Data follows the command, followed by its checksum
					CRC32 crc32 = new CRC32();

					// The checksum covers "\n" plus data with one trailing "\n" removed. For data
					// "5\r\n" that is "\n5\r", the bytes sent from after the command's '\r'
					// through the data's last '\r'.
					if (data != null) {
						crc32.update(("\n" + data.replaceAll("\n$", "")).getBytes());
						long crc = crc32.getValue();

						System.out.println("Sending: '" + data + "'");
						myTransmit(data);

						System.out.println("Sending: '" + crc + "'");
						// Sent as an unsigned decimal value in the range 0 to 4294967295.
						myTransmit(crc + "\r\n");
					}

					while (true) {
						String s = myReadline(10000);
						if (s == null) {
							throw new USBDNullResponseException();
						}

						System.out.println("Rcvd: '" + s + "'");

						// Error replies from the device are retried like transport faults.
						if (s.startsWith("Error: ")) {
							throw new USBDErrorException(s);
						} else if (s.equals("OK")) {
							// A checksum is checked only when two or more lines precede OK; a
							// single line is accepted unchecked. For lines "a" and "123", the CRC
							// of "a\r\n" must equal 123.
							if (ret.size() > 1) {
								// Last line is the CRC
								String sum = ret.remove(ret.size() - 1);

								long crc;
								try {
									crc = Long.parseLong(sum);
								} catch (NumberFormatException e) {
									// A non-numeric checksum line is retryable.
									throw new USBDUnexpectedResponseException("Expected checksum: " + sum);
								}

								// Must be reset, because it may still hold the checksum of the
								// outgoing data.
								crc32.reset();
								for (String s1 : ret) {
									crc32.update((s1 + "\r\n").getBytes());
								}

								if (crc32.getValue() != crc) {
									throw new USBDCRCException(crc, crc32.getValue());
								}
							}
							break;
						} else {
							ret.add(s);
						}
					}

					// Success - Return results to caller
					return ret;
				} catch (USBDRetryableException e) {
					if (curRetry == maxRetrys) {
						System.err.println("More than " + curRetry + " CRC retries!");
						throw e;
					}

					System.out.println(
							"WARNING: Got an exception while interacting with USB device, retrying: " + e.toString());
				}
			}
		} finally {
			close();
		}

		return ret;
	}

	/**
	 * Date stamp that lines up with the format expected by the terminal.
	 * 
	 * @param date Date to stamp.
	 * @return String of the date.
	 */
	static String dateStamp(Calendar date) {
		return fmtDate.format(date.getTime());
	}

	/**
	 * Time stamp that lines up with the format expected by the terminal.
	 * 
	 * @param date Date to stamp.
	 * @return String of the date.
	 */
	static String timeStamp(Calendar date) {
		return fmtTime.format(date.getTime());
	}

	/**
	 * @return USBD serial number as a string.
	 * @throws Exception
	 */
	public String getSerialNumber() throws Exception {
		return commandChecked("serial");
	}

	/**
	 * @return Type of user as reported by the USBD.
	 * @throws Exception
	 */
	public String getUserType() throws Exception {
		return commandChecked("user");
	}

	/**
	 * @return Array of the sessions supported by this USBD.
	 * @throws Exception
	 */
	public String[] getSessionTypes() throws Exception {
		// An empty reply yields a one-element array holding "".
		return commandChecked("sessiontypes").split(",");
	}

	/**
	 * Obtains the session data from the USBD.
	 * 
	 * @return Vector of string messages returned.
	 * @throws Exception
	 */
	public Vector<String> getSession() throws Exception {
		return commandGeneral("getsession", null, 6);
	}

	/**
	 * getpractice<br>
	 * Grabs the practice test session from the server.
	 * 
	 * @return String from practices session request.
	 * @throws Exception
	 */
	public String getPracticeSession() throws Exception {
		return commandChecked("getpractice");
	}

	/**
	 * Obtains the results from the last run PTE session.
	 * 
	 * @return Vector of lines returned.
	 * @throws Exception
	 */

	public Vector<String> getPTESession() throws Exception {
		return commandGeneral("getptesession", null, 3);
	}

	/**
	 * Stores provided information along with the user's results when running a PTE
	 * test.
	 * 
	 * @param s String to store.
	 * @throws Exception
	 */
	public void storePTEInfo(String s) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Sends version 1, the character count, then the text. For "abc" this is
		// "1\r\n3\r\nabc\r\n".
		sb.append("1\r\n");
		sb.append(s.length() + "\r\n");
		sb.append(s + "\r\n");

		commandVoid("storepteinfo", sb.toString());
	}

	/**
	 * Get the PTE information stored onto the server along with the Subject's
	 * results.
	 * 
	 * @return Vector of lines describing the stored PTE information.
	 * @throws Exception
	 */
	public Vector<String> getPTEInfo() throws Exception {
		return commandGeneral("getpteinfo", null, 3);
	}

	/**
	 * Utility for converting milliseconds to seconds.
	 * 
	 * @param ms typical time unit.
	 * @return decimal in seconds.
	 */
	private static String interval(int ms) {
		// For example, 250 gives "0.25" and 2000 gives "2.0".
		return Float.toString(ms / 1000.0f);
	}

	/**
	 * Utility for obtaining event index value for USBD serial communication.
	 * 
	 * @param events Array of events to look through.
	 * @param which  Event to look for.
	 * @return Index value of the specified event.
	 */
	private static int indexOfEvent(TovaEvent[] events, TovaEvent which) {
		// The index matches the event's ordinal, because events comes from values(). A null which
		// throws NullPointerException from getCode().
		for (int i = 0; i < events.length; i++) {
			if (events[i] == which) {
				return i;
			}
		}
		throw new RuntimeException("Unknown event! " + which.getCode());
	}

	/**
	 * Creates a new practice session with the user provided settings.
	 * 
	 * @param test
	 * @throws Exception
	 */
	public void newPracticeSession(TestInfo test) throws Exception {
		int format = test.getFormat();

		// The caller's TestInfo is changed for the call and restored even on failure, so it must
		// not be shared meanwhile.
		test.setFormat(0);
		try {
			newSessionInternal("newpracticesession", test);
		} finally {
			test.setFormat(format);
		}
	}

	/**
	 * Creates a new TOVA session with the user provided.
	 * 
	 * @param test TestInfo representing the information in the test to be given.
	 * @throws Exception
	 */
	public void newSession(TestInfo test) throws Exception {
		newSessionInternal("newsession", test);
	}

	/**
	 * Builds the session description and sends it with the given command.
	 * 
	 * @param command Command to be issued.
	 * @param test    TestInfo describing the session.
	 * @throws Exception
	 */
	private void newSessionInternal(String command, TestInfo test) throws Exception {
		SubjectInfo s = test.getSubject();
		// The payload is a version line, a subject line, the event codes, then one line of
		// "seconds,eventIndex;" entries.
		StringBuffer sb = new StringBuffer();

		// Version
		sb.append("1\r\n");

		sb.append(s.getSubject() + ",");
		sb.append(test.getSession() + ",");
		sb.append(timeStamp(test.getDate()) + ",");
		sb.append(dateStamp(s.getBirthDate()) + ",");
		sb.append((s.isMale() ? "m" : "f") + "\r\n");

		// Code for each event type
		TovaEvent[] events = TovaEvent.values();
		// Event indexes in the timeline refer to positions in this code list.
		for (TovaEvent te : events) {
			sb.append(te.getCode() + ",");
		}

		// Drops the trailing comma.
		sb.deleteCharAt(sb.length() - 1);
		sb.append("\r\n");

		// With isi 2000, on 200 and off 300, focusTime is 100, first is "0.2,", rest is "1.9," and
		// focus is "0.1,". Focus plus rest adds up to the 2.0 s isi.
		int focusTime = test.getOffTime() - test.getOnTime();
		final String first = interval(test.getOnTime()) + ",";
		final String rest = interval(test.getIsi() - focusTime) + ",";
		String stim = first;
		String focus = interval(focusTime) + ",";

		// The countdown steps are two seconds apart.
		sb.append("0.0," + indexOfEvent(events, TovaEvent.TOVA_COUNT_THREE) + ";");
		sb.append("2.0," + indexOfEvent(events, TovaEvent.TOVA_COUNT_TWO) + ";");
		sb.append("2.0," + indexOfEvent(events, TovaEvent.TOVA_COUNT_ONE) + ";");
		sb.append("2.0," + indexOfEvent(events, TovaEvent.TOVA_START) + ";");
		if (test.isVisual() == false) {
			sb.append("0.0," + indexOfEvent(events, TovaEvent.TOVA_VISUAL_FOCUS) + ";"); // auditory tests also show the visual focus
		}

		// Used for both sections
		final String eventOff = Integer
				.toString(indexOfEvent(events, test.isVisual() ? TovaEvent.TOVA_VISUAL_FOCUS : TovaEvent.TOVA_AUDITORY_OFF));
		// For visual tests, the off event is the visual focus. These indexes serve every pattern
		// entry.
		final String eventTarget = Integer.toString(
				indexOfEvent(events, test.isVisual() ? TovaEvent.TOVA_VISUAL_TARGET : TovaEvent.TOVA_AUDITORY_TARGET));
		final String eventNontarget = Integer.toString(indexOfEvent(events,
				test.isVisual() ? TovaEvent.TOVA_VISUAL_NONTARGET : TovaEvent.TOVA_AUDITORY_NONTARGET));

		// Show a target or nontarget
		TestPattern p = TestPattern.getForTest(test);
		sb.append(interval(0) + "," + eventOff + ";");
		for (int i = 0; i < p.size(); i++) {
			sb.append(stim + (p.isTarget(i) ? eventTarget : eventNontarget) + ';');
			sb.append(focus + eventOff + ';');
			// Only the first stimulus waits onTime; later ones wait isi minus focusTime.
			stim = rest;
		}

		// Stop the machine
		sb.append(interval(test.getIsi() - test.getOffTime()) + "," + indexOfEvent(events, TovaEvent.TOVA_STOP));
		sb.append("\r\n");

		commandVoid(command, sb.toString());
	}

	/**
	 * Set the audio volume for the server. It will be clamped between 0 and 10.
	 * 
	 * @param newVolume New volume setting for the audio (Min. 0, Max. 10).
	 * @throws Exception
	 */
	public void setAudioVolume(int newVolume) throws Exception {
		newVolume = Math.min(10, Math.max(newVolume, 0)); // Clamp newVolume to [0,
															// 10]
		commandVoid("setvolume", newVolume + "\r\n");
	}

	/**
	 * Sends the <code>wait</code> command to the server.
	 * 
	 * @throws Exception
	 */
	public void waitForButtonPress() throws Exception {
		commandVoid("wait");
	}

	/**
	 * Turns multiplexing on or off.
	 */
	public void mux(boolean on) throws Exception {
		commandVoid("mux " + (on ? "on" : "off"));
	}

	/**
	 * Turns fake button responses on or off.
	 * 
	 * @param on
	 * @throws Exception
	 */
	public void fakeResponses(boolean on) throws Exception {
		commandVoid("fakeresponse " + (on ? "on" : "off"));
	}
	
	/**
	 * @return Raw status line reported by the server.
	 * @throws Exception
	 */
	public String getStatusRaw() throws Exception {
		return commandChecked("getstatus");
	}

	/**
	 * This calls getStatusRaw() and converts it to a globablly accessible
	 * enumeration value in {@link Status}, as well as setting getStatusCode() to
	 * the code that follows the status, if present.
	 * 
	 * @return Enumeration status returned.
	 * @throws Exception
	 */
	public Status getStatus() throws Exception {
		// The code is updated only for a two-field reply, otherwise it keeps its old value. A
		// non-numeric code throws NumberFormatException and is not retried. An unknown word
		// returns null.
		String[] s = getStatusRaw().split(" ");
		if (s.length == 2) {
			statusCode = Integer.parseInt(s[1]);
		}

		for (Status t : Status.values()) {
			if (t.equals(s[0])) {
				return t;
			}
		}

		return null;
	}

	/** Stores status code (if available) from last getStatus() call. */
	int statusCode;

	/**
	 * @return Status code, if available, as determined by the most recent
	 *         getStatus() call.
	 * @see USBD#getStatus()
	 */
	public int getStatusCode() {
		// Returns 0 until some getStatus call reads a code.
		return statusCode;
	}

	/**
	 * Pause the currently running test.
	 * 
	 * @throws Exception
	 */
	public void pause() throws Exception {
		commandVoid("pause");
	}

	/**
	 * Command to go into calibration mode.
	 * 
	 * @throws Exception
	 */
	public void startCalibration() throws Exception {
		commandVoid("startcalibration");
	}

	/**
	 * Starts the session that had been previously set beforehand. The actual work
	 * of starting the session is done here by sending a start string to the server.
	 * 
	 * @param sessionType String either said pte or usbd to put the server into.
	 * @throws Exception
	 */
	private void startSession(String sessionType) throws Exception {
		// Sends the current timestamp line, then the session type line.
		String data = timeStamp(new GregorianCalendar()) + "\r\n" + sessionType + "\r\n";
		commandVoid("startsession", data);
	}

	/**
	 * Starts a practice test to give the subject a chance to familiarize themselves
	 * with the machine.
	 * 
	 * @param sessionType String either said pte or usbd to put the server into.
	 * @throws Exception
	 */
	public void startPracticeSession(String sessionType) throws Exception {
		String data = timeStamp(new GregorianCalendar()) + "\r\n" + sessionType + "\r\n";
		commandVoid("startpractice", data);
	}

	/**
	 * Starts the session that had been previously set beforehand.
	 * 
	 * @throws Exception
	 */
	public void startUsbdSession() throws Exception {
		startSession("usbd");
	}

	/**
	 * Starts the session that had previously been set beforehand.
	 * 
	 * @throws Exception
	 */
	public void startPteSession() throws Exception {
		startSession("pte");
	}

	/**
	 * Set the scaling factor on the server for the main view scaling. Values are:
	 * <br>
	 * <br>
	 * String 1 &rarr; Horizontal<br>
	 * String 2 &rarr; Vertical<br>
	 * <p>
	 * Values are clamped between 0 and 300.
	 * 
	 * @param horizontal
	 */
	public void setScalingFactors(int horizontal, int vertical) throws Exception {
		horizontal = Math.min(300, Math.max(horizontal, 0)); // Clamp to [0, 300]
		vertical = Math.min(300, Math.max(vertical, 0)); // Clamp to [0, 300]

		commandVoid("setscalingfactor", horizontal + "\r\n" + vertical + "\r\n");
	}

	/**
	 * @return USBD version String
	 * @throws Exception
	 */
	public String getVersion() throws Exception {
		return commandChecked("version");
	}

	/**
	 * Sends the <code>stop</code> command to the server.
	 * 
	 * @throws Exception
	 */
	public void stop() throws Exception {
		commandVoid("stop");
	}

	/**
	 * Sends the <code>resume</code> command to the server.
	 * 
	 * @throws Exception
	 */
	public void resume() throws Exception {
		commandVoid("resume");
	}

	/**
	 * Command to reset the USBD.
	 * 
	 * @throws Exception
	 */
	public void reset() throws Exception {
		open();
		try {
			// Clear the FIFOs
			flushFIFOs();
			// Bypasses commandGeneral, so there is no retry or checksum. The reply, or a 10 s
			// timeout, is ignored.
			myTransmit("reset\r\n");
			myReadline(10 * 1000); // Wait for ACK
		} finally {
			close();
		}
	}

	/**
	 * @return units of credit remaining.
	 * @throws Exception
	 */
	public int getRemainingCredits() throws Exception {
		// A non-numeric reply throws NumberFormatException.
		return Integer.parseInt(commandChecked("credit"));
	}

	/**
	 * Send a credit request to recharge credits at normal order rate.
	 * 
	 * @param count Number of credits requested.
	 * @throws Exception
	 */
	public void normalOrder(int count) throws Exception {
		commandVoid("normalorder", count + "\r\n");
	}

	/**
	 * Asks the server for its messages.
	 * 
	 * @param skip Number of messages to skip.
	 * @throws Exception
	 */
	public Vector<String> getMessages(int skip) throws Exception {
		Vector<String> r = commandGeneral("getmessages", skip + "\r\n", -1);

		for (String s : r) {
			System.out.println("Got back message: " + s);
		}
		return r;
	}

	/**
	 * Command to accept a message.
	 * 
	 * @param tag Message tag.
	 * @param msg Message value.
	 * @throws Exception
	 */
	public void acceptMessage(int tag, int msg) throws Exception {
		commandVoid("acceptmessage", tag + "\r\n" + msg + "\r\n");
	}
}
