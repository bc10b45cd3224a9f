/*
 * Stand-in for the T.O.V.A. USB device, which can't be had here: one simulated
 * device per program, behind the stand-in FTDI library. It answers USBD's line
 * protocol: an empty line answers OK; a command with data is followed by its
 * lines and a CRC line; an answer is its lines, then their CRC, then OK;
 * errors start "Error: ". A session runs in real time the timeline that
 * newsession sent, sped up by the system property ftd2xx.speed (default 1).
 * Credits are a purchase check: the device starts with none, acceptmessage
 * refuses, and only a test's own call to setCredits gives it some.
 */
package com.ftdichip.ftd2xx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class TovaDevice {
	static final String SERIAL = "TV80012345";

	/** How many data lines follow each command that takes data. */
	private static final Map<String, Integer> DATA_LINES = new HashMap<String, Integer>();
	static {
		for (String c : new String[] { "setvolume", "normalorder", "getmessages" })
			DATA_LINES.put(c, 1);
		for (String c : new String[] { "startsession", "startpractice", "setscalingfactor", "acceptmessage" })
			DATA_LINES.put(c, 2);
		DATA_LINES.put("storepteinfo", 3);
		DATA_LINES.put("newsession", 4);
		DATA_LINES.put("newpracticesession", 4);
	}

	private static final TovaDevice device = new TovaDevice();

	private final StringBuilder input = new StringBuilder();
	private long lastInput;
	private final StringBuilder output = new StringBuilder();
	private int outputRead;

	private String command;
	private final List<String> data = new ArrayList<String>();

	private int credits = 0;
	private boolean fakeResponses;
	private String status = "none";
	private long statusUntil;
	private Session session;
	private List<String> pteInfo;
	private int ordered;

	public static TovaDevice get() {
		return device;
	}

	/** For tests only: the credits a purchase would have given. */
	public synchronized void setCredits(int credits) {
		this.credits = credits;
	}

	// the line

	synchronized void receive(char c) {
		lastInput = System.currentTimeMillis();
		if (c != '\n') {
			input.append(c);
			return;
		}
		String line = input.toString();
		input.setLength(0);
		line(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
	}

	synchronized int available() {
		// a line typed without its end is taken after half a second of silence
		if (input.length() > 0 && System.currentTimeMillis() - lastInput > 500) receive('\n');
		return output.length() - outputRead;
	}

	synchronized int send() {
		if (available() == 0) return -1;
		return output.charAt(outputRead++);
	}

	synchronized void purgeInput() {
		input.setLength(0);
	}

	synchronized void purgeOutput() {
		output.setLength(0);
		outputRead = 0;
	}

	private void out(String line) {
		output.append(line).append("\r\n");
	}

	private void answer(String... lines) {
		if (lines.length > 0) {
			CRC32 crc = new CRC32();
			for (String l : lines) {
				out(l);
				crc.update((l + "\r\n").getBytes());
			}
			out(Long.toString(crc.getValue()));
		}
		out("OK");
	}

	private void line(String line) {
		if (command != null) {
			if (data.size() < DATA_LINES.get(command.split(" ")[0])) {
				data.add(line);
				return;
			}
			CRC32 crc = new CRC32();
			crc.update(("\n" + String.join("\r\n", data) + "\r").getBytes());
			String c = command;
			command = null;
			if (!line.trim().equals(Long.toString(crc.getValue()))) out("Error: checksum does not match");
			else command(c, new ArrayList<String>(data));
			return;
		}
		if (line.trim().length() == 0) {
			out("OK");
		} else if (DATA_LINES.containsKey(line.trim().split(" ")[0])) {
			command = line.trim();
			data.clear();
		} else {
			command(line.trim(), null);
		}
	}

	// the commands

	private static double speed() {
		return Double.parseDouble(System.getProperty("ftd2xx.speed", "1"));
	}

	/** Simulated time in microseconds. */
	private static long now() {
		return (long) (System.nanoTime() / 1000 * speed());
	}

	private void command(String line, List<String> data) {
		String[] words = line.split(" ");
		try {
			switch (words[0]) {
			case "serial": answer(SERIAL); break;
			case "user": answer("clinical"); break;
			case "version": answer("8.0"); break;
			case "sessiontypes": answer("usbd,pte"); break;
			case "credit": answer(Integer.toString(credits)); break;
			case "getstatus": answer(status()); break;
			case "newsession":
			case "newpracticesession":
				session = new Session(data, words[0].equals("newpracticesession"), fakeResponses);
				status = "ready";
				answer();
				break;
			case "startsession":
			case "startpractice":
				if (session == null || session.practice != words[0].equals("startpractice"))
					throw new IllegalStateException("no such session to start");
				// a test uses a credit; the program checks there is one before it gives a test
				if (!session.practice && credits > 0) credits--;
				session.start(now());
				status = "progress";
				answer();
				break;
			case "getsession":
			case "getptesession":
				if (session == null) throw new IllegalStateException("no session");
				answer(session.lines());
				break;
			case "getpractice":
				if (session == null || !session.practice) throw new IllegalStateException("no practice session");
				answer(session.practiceResults());
				break;
			case "storepteinfo": pteInfo = data; answer(); break;
			case "getpteinfo":
				if (pteInfo == null) throw new IllegalStateException("no PTE information");
				answer(pteInfo.toArray(new String[0]));
				break;
			case "fakeresponse": fakeResponses = words[1].equals("on"); answer(); break;
			case "wait": wait("waiting", 1000000); break;
			case "startcalibration": wait("calibrating", 3000000); break;
			case "pause":
				if (status().startsWith("progress")) {
					session.pause(now());
					status = "paused";
				}
				answer();
				break;
			case "resume":
				if (status.equals("paused")) {
					session.resume(now());
					status = "progress";
				}
				answer();
				break;
			case "stop":
				if (status().startsWith("progress") || status.equals("paused")) {
					session.stop(now());
					status = "finished";
				} else if (!status.equals("finished")) {
					status = session == null ? "none" : "ready";
				}
				answer();
				break;
			case "reset": status = "none"; session = null; answer(); break;
			case "normalorder": ordered += Integer.parseInt(data.get(0).trim()); answer(); break;
			case "getmessages":
				answer(ordered > 0 ? new String[] { "order " + SERIAL + " " + ordered } : new String[0]);
				break;
			case "acceptmessage": throw new IllegalStateException("message not accepted");
			case "mux":
			case "setvolume":
			case "setscalingfactor":
			case "resetoffsets":
				answer();
				break;
			default: throw new IllegalStateException("unknown command '" + words[0] + "'");
			}
		} catch (RuntimeException e) {
			out("Error: " + e.getMessage());
		}
	}

	/** A state that the simulated subject or tester ends after the given time. */
	private void wait(String state, long micros) {
		status = state;
		statusUntil = now() + micros;
		answer();
	}

	private String status() {
		if ((status.equals("waiting") || status.equals("calibrating")) && now() >= statusUntil) status = "ready";
		if (status.equals("progress")) {
			int percent = session.percent(now());
			if (percent >= 100) status = "finished";
			else return "progress " + percent;
		}
		return status;
	}

	/** The timeline of a session, as newsession sent it, with the subject's responses. */
	private static class Session {
		final boolean practice;
		final String info;
		final String codes;
		final List<long[]> events = new ArrayList<long[]>(); // time in us, event index
		final long length;
		boolean begun;
		long started;
		long pausedAt = -1;
		long stoppedAt = -1;

		Session(List<String> data, boolean practice, boolean fakeResponses) {
			if (!data.get(0).equals("1")) throw new IllegalStateException("bad session version " + data.get(0));
			this.practice = practice;
			info = data.get(1);
			if (info.split(",").length != 5) throw new IllegalStateException("bad session header");
			codes = data.get(2);
			List<String> names = Arrays.asList(codes.split(","));
			int down = names.indexOf("microswitch 1 down");
			int up = names.indexOf("microswitch 1 up");
			long time = 0;
			int targets = 0;
			for (String e : data.get(3).split(";")) {
				String[] pair = e.split(",");
				time += (long) (Float.parseFloat(pair[0]) * 1000000);
				int index = Integer.parseInt(pair[1]);
				events.add(new long[] { time, index });
				if (fakeResponses && names.get(index).endsWith(" target")) {
					long rt = (350 + (targets++ * 37) % 150) * 1000L;
					events.add(new long[] { time + rt, down });
					events.add(new long[] { time + rt + 100000, up });
				}
			}
			events.sort((a, b) -> Long.compare(a[0], b[0]));
			length = time;
		}

		void start(long now) {
			begun = true;
			started = now;
		}

		void pause(long now) {
			pausedAt = now;
		}

		void resume(long now) {
			started += now - pausedAt;
			pausedAt = -1;
		}

		void stop(long now) {
			stoppedAt = elapsed(now);
		}

		long elapsed(long now) {
			if (stoppedAt >= 0) return stoppedAt;
			return (pausedAt >= 0 ? pausedAt : now) - started;
		}

		int percent(long now) {
			return length == 0 ? 100 : (int) Math.min(100, elapsed(now) * 100 / length);
		}

		/** The events up to where the session got. */
		List<long[]> happened() {
			List<long[]> happened = new ArrayList<long[]>();
			if (!begun) return happened;
			long end = Math.min(length, elapsed(now()));
			for (long[] e : events)
				if (e[0] <= end) happened.add(e);
			return happened;
		}

		String[] lines() {
			StringBuilder list = new StringBuilder();
			long last = 0;
			List<long[]> happened = happened();
			for (long[] e : happened) {
				if (list.length() > 0) list.append(';');
				list.append((e[0] - last) / 1000000f).append(',').append(e[1]);
				last = e[0];
			}
			if (stoppedAt >= 0 && stoppedAt < length)
				list.append(';').append((stoppedAt - last) / 1000000f).append(',')
						.append(Arrays.asList(codes.split(",")).indexOf("stop"));
			return new String[] { "1", info, practice ? "practice" : "test", codes, "events," + happened.size(),
					list.toString() };
		}

		String[] practiceResults() {
			List<String> names = Arrays.asList(codes.split(","));
			int targets = 0, hits = 0, commissions = 0;
			long sum = 0;
			boolean target = false, responded = false;
			long onset = 0;
			for (long[] e : happened()) {
				String name = names.get((int) e[1]);
				if (name.endsWith("target")) {
					target = name.endsWith(" target");
					if (target) targets++;
					responded = false;
					onset = e[0];
				} else if (name.equals("microswitch 1 down") && !responded) {
					responded = true;
					if (target) {
						hits++;
						sum += e[0] - onset;
					} else {
						commissions++;
					}
				}
			}
			return new String[] { "Session,practice;Targets," + targets + ";Correct," + hits + ";Omissions,"
					+ (targets - hits) + ";Commissions," + commissions + ";Anticipatory,0;Mean response (ms),"
					+ (hits == 0 ? 0 : sum / hits / 1000) };
		}
	}
}
