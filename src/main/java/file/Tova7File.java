package file;

import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads a T.O.V.A. 7 export file: a first line "TOVA7", then one
 * "key=value" line for each field of the subject and the test, then a line
 * "responses" and one line for each ISI, "flags:times", where the flags are
 * I (interrupted) and E (device error) and the times are the microswitch
 * presses in ms after stimulus onset, separated by commas. Problems the
 * reader can get past are noted in the test's import log.
 */
public class Tova7File {

	/**
	 * Static, so it applies to every file read afterwards. Unless it is set first, a file's value
	 * is compared with 0.
	 */
	private static int anticipatoryTime;

	private final TestInfo test = new TestInfo();

	/** The anticipatory time the program scores with; a file's own that differs is noted. */
	public static void useAnticipatoryTime(int time) {
		anticipatoryTime = time;
	}

	public Tova7File(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			if (!"TOVA7".equals(r.readLine())) throw new IOException("Not a T.O.V.A. 7 file");
			SubjectInfo subject = new SubjectInfo();
			test.setSubject(subject);
			// the standard test, for what the file leaves out
			test.setVisual(true);
			// Format 1 gives the standard four-quarter pattern. These values are also the Prefs
			// defaults.
			test.setFormat(1);
			test.setIsi(2000);
			test.setOnTime(200);
			test.setOffTime(300);
			List<String> log = test.getErrors();
			String line;
			int n = 1;
			// The header ends at "responses" or at end of file; without that line there are no
			// responses. A repeated key overrides the earlier one.
			while ((line = r.readLine()) != null && !line.equals("responses")) {
				n++;
				int eq = line.indexOf('=');
				if (eq < 0) {
					log.add("Line " + n + ": '" + line + "' ignored");
					continue;
				}
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				try {
					field(subject, key, value);
				} catch (NumberFormatException e) {
					log.add("Line " + n + ": bad number for " + key + ": '" + value + "'");
				}
			}
			// Both dates are required; every other field may be left out.
			if (subject.getBirthDate() == null) throw new IOException("No birth date");
			if (test.getDate() == null) throw new IOException("No test date");

			List<Response> responses = new ArrayList<Response>();
			// Taken after the whole header, so the format key counts wherever it appears: 20 ISIs
			// for format 0, 324 for 6, 648 otherwise.
			int size = TestPattern.getForTest(test).size();
			while ((line = r.readLine()) != null) {
				n++;
				// The first line past the pattern is logged and the rest dropped. A file with
				// fewer ISIs keeps what it has.
				if (responses.size() == size) {
					log.add("Line " + n + ": more ISIs than the test format has; the rest ignored");
					break;
				}
				responses.add(response(line, n, log));
			}
			test.setResponses(responses);
		} finally {
			r.close();
		}
	}

	private void field(SubjectInfo subject, String key, String value) throws IOException {
		switch (key) {
		case "subject": subject.setSubject(Integer.valueOf(value)); break;
		case "group": subject.setGroup(Integer.parseInt(value)); break;
		case "first": subject.setFirstName(value); break;
		case "middle": subject.setMiddleName(value); break;
		case "last": subject.setLastName(value); break;
		case "birthdate": subject.setBirthDate(date("yyyy-MM-dd", value)); break;
		// Anything but M or m is female.
		case "sex": subject.setMale(value.equalsIgnoreCase("M")); break;
		case "date": test.setDate(date("yyyy-MM-dd HH:mm:ss", value)); break;
		// Anything but "visual", in any case, makes the test auditory.
		case "type": test.setVisual(value.equalsIgnoreCase("visual")); break;
		case "format": test.setFormat(Integer.parseInt(value)); break;
		case "isi": test.setIsi(Integer.parseInt(value)); break;
		case "ontime": test.setOnTime(Integer.parseInt(value)); break;
		case "offtime": test.setOffTime(Integer.parseInt(value)); break;
		case "tester": test.setTester(value); break;
		case "serial": test.setSerial(value); break;
		case "version": test.setVersion(value); break;
		case "comments": test.setComments(value); break;
		case "anticipatory":
			// Only compared and noted; the file's value never changes the scoring.
			if (Integer.parseInt(value) != anticipatoryTime)
				test.getErrors().add("The file's anticipatory time of " + value
						+ " ms differs from the " + anticipatoryTime + " ms the test is scored with");
			break;
		default: test.getErrors().add("Unknown field '" + key + "' ignored");
		}
	}

	private static Calendar date(String pattern, String value) throws IOException {
		try {
			// Uses the default time zone. SimpleDateFormat is lenient, so an out-of-range field
			// rolls over instead of failing, e.g. month 13 moves into the next year.
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(pattern).parse(value));
			return c;
		} catch (ParseException e) {
			throw new IOException("Bad date '" + value + "'");
		}
	}

	private static Response response(String line, int n, List<String> log) {
		int colon = line.indexOf(':');
		// With no colon there are no flags, and the whole line is read as times, since colon + 1
		// is 0.
		String flags = colon < 0 ? "" : line.substring(0, colon);
		List<Integer> times = new ArrayList<Integer>();
		try {
			// Empty entries are skipped, so ":" or a blank line is an ISI without a press.
			for (String t : line.substring(colon + 1).split(","))
				if (t.trim().length() > 0) times.add(Integer.valueOf(t.trim()));
		} catch (NumberFormatException e) {
			// One bad time drops every press of the line but keeps its flags, so the ISI still
			// counts.
			log.add("Line " + n + ": unreadable response '" + line + "' taken as none");
			times.clear();
		}
		// Flags are case-sensitive: a lowercase i or e sets nothing.
		return new Response(flags.contains("I"), flags.contains("E"), times);
	}

	public TestInfo getTestInfo() {
		return test;
	}
}
