/*
 * Unit tests of the data rules the subject and test jobs depend on. They cover age arithmetic and
 * wording, how names are split, preferences that persist, the size and sections of the test
 * pattern, how responses are classified, post-commission marking, and the round trip from
 * responses to events and back. The static block gives the run a new home folder before any test
 * starts, so nothing read or written there touches the user's own files.
 */
package data;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import data.Response.Type;

/** The rules the subject and test jobs rest on. */
class RulesTest {

	static {
		try {
			// Set in a static initializer so it is in place before any test method loads classes
			// that may read user.home.
			System.setProperty("user.home", Files.createTempDirectory("tova-home").toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a response that is neither an interrupt nor an error, with the given press times in
	 * milliseconds; no arguments means no press.
	 */
	static Response r(int... times) {
		List<Integer> t = new ArrayList<Integer>();
		for (int time : times) t.add(time);
		return new Response(false, false, t);
	}

	@Test
	void agesAndAgeStrings() {
		GregorianCalendar birth = new GregorianCalendar(2000, 0, 1);
		GregorianCalendar later = new GregorianCalendar(2010, 6, 2);
		// From January 1, 2000 to July 2, 2010 is about ten and a half years; swapping the two
		// dates gives the same age, negated.
		assertEquals(10.5, SubjectInfo.getAge(later, birth), 0.01);
		assertEquals(-10.5, SubjectInfo.getAge(birth, later), 0.01);
		SubjectInfo s = new SubjectInfo();
		s.setBirthDate(birth);
		assertEquals(10.5, s.getAge(later), 0.01);
		assertEquals("5 years, 6 months, 0 days", SubjectInfo.ageString(5.5));
		// Three and a half months past seven years is written as 3 months and 15 days, half a
		// month counting as 15 days.
		assertEquals("7 years, 3 months, 15 days", SubjectInfo.ageString(7 + 3.5 / 12));
		GregorianCalendar tenYearsAgo = new GregorianCalendar();
		tenYearsAgo.add(GregorianCalendar.YEAR, -10);
		// Either wording passes, since today's date can round to just under ten years or to
		// exactly ten.
		assertTrue(SubjectInfo.ageString(tenYearsAgo).matches("(9 years, 11 months, 3\\d days|10 years, 0 months, 0 days)"),
				SubjectInfo.ageString(tenYearsAgo));
	}

	@Test
	void namesJoinAndSplit() {
		SubjectInfo s = new SubjectInfo();
		// Extra spaces are dropped: the first word is the first name, the last word is the last
		// name, and everything between is the middle name.
		s.setName("  Ada   Augusta King Lovelace ");
		assertEquals("Ada", s.getFirstName());
		assertEquals("Augusta King", s.getMiddleName());
		assertEquals("Lovelace", s.getLastName());
		assertEquals("Ada Augusta King Lovelace", s.getName());
		s.setName("Plato");
		assertEquals("Plato", s.getFirstName());
		assertNull(s.getLastName());
		assertEquals("Plato", s.getName());
		// An empty name clears the parts, and getName then joins only the parts that are set.
		s.setName("");
		assertNull(s.getFirstName());
		assertEquals("", s.getName());
		s.setLastName("Turing");
		assertEquals("Turing", s.getName());
	}

	@Test
	void prefsKeptAcrossInstancesWithStandardDefaults() {
		// Uses a node of its own so the program's preferences are not touched; a second Prefs on
		// the same node must read back what the first one wrote.
		Preferences node = Preferences.userRoot().node("tova-rules-test");
		Prefs first = new Prefs(node);
		assertEquals(2000, first.getISI());
		assertEquals(200, first.getOnTime());
		assertEquals(300, first.getOffTime());
		assertEquals(Units.METRIC, first.getUnits());
		first.setISI(1500);
		first.setUnits(Units.IMPERIAL);
		first.setSubjectUI(Prefs.SubjectShow.NAME_ID);
		first.setAutomaticUpdate(false);
		Prefs next = new Prefs(node);
		assertEquals(1500, next.getISI());
		assertEquals(Units.IMPERIAL, next.getUnits());
		assertEquals(Prefs.SubjectShow.NAME_ID, next.getSubjectUI());
		assertFalse(next.isAutomaticUpdate());
		assertFalse(Prefs.SubjectShow.ID.isShowName());
	}

	@Test
	void testPatternCountsPerBlock() {
		TestInfo standard = new TestInfo();
		standard.setFormat(1);
		TestPattern p = TestPattern.getForTest(standard);
		// Format 1 has 648 ISIs in four sections of 162. The first section holds 36 targets and
		// therefore 126 nontargets, and an index past the end is not a target.
		assertEquals(648, p.size());
		assertEquals(4, p.sections());
		assertEquals(162, p.sectionSize());
		int q1 = 0;
		for (int i = 0; i < 162; i++) if (p.isTarget(i)) q1++;
		assertEquals(36, q1);
		assertFalse(p.isTarget(648));

		TestInfo shortForm = new TestInfo();
		shortForm.setFormat(6);
		TestPattern s = TestPattern.getForTest(shortForm);
		assertEquals(2, s.sections());
		assertEquals(324, s.size());

		TestInfo practice = new TestInfo();
		practice.setFormat(0);
		assertEquals(20, TestPattern.getForTest(practice).size());
	}

	@Test
	void responsesClassified() {
		// With an anticipatory time of 150 ms: no press is an omission only on a target; a press
		// at 400 ms is correct on a target and a commission on a nontarget; a first press under
		// 150 ms is anticipatory; a second press adds multiple; an interrupt is reported alone.
		assertEquals(EnumSet.of(Type.OMISSION), r().errors(150, true));
		assertEquals(EnumSet.noneOf(Type.class), r().errors(150, false));
		assertEquals(EnumSet.noneOf(Type.class), r(400).errors(150, true));
		assertEquals(EnumSet.of(Type.COMMISSION), r(400).errors(150, false));
		assertEquals(EnumSet.of(Type.ANTICIPATORY), r(100).errors(150, false));
		assertEquals(EnumSet.of(Type.ANTICIPATORY, Type.MULTIPLE), r(100, 300).errors(150, true));
		assertEquals(EnumSet.of(Type.COMMISSION, Type.MULTIPLE), r(300, 500).errors(150, false));
		assertEquals(EnumSet.of(Type.INTERRUPT), new Response(true, false, Arrays.asList(400)).errors(150, false));
		assertEquals("Commission, Multiple", Response.errorString(EnumSet.of(Type.MULTIPLE, Type.COMMISSION), ", "));
	}

	@Test
	void postCommissionFollowsACommission() {
		TestInfo t = new TestInfo();
		t.setFormat(1);
		TestPattern p = TestPattern.getForTest(t);
		int nontarget = 0;
		while (p.isTarget(nontarget) || p.isTarget(nontarget + 1)) nontarget++;
		List<Response> rs = new ArrayList<Response>();
		for (int i = 0; i < nontarget; i++) rs.add(r());
		rs.add(r(400)); // commission
		rs.add(r()); // follows it
		rs.add(r()); // does not
		PostCommissionIterator it = new PostCommissionIterator(rs.iterator(), p, 150);
		List<Boolean> post = new ArrayList<Boolean>();
		while (it.hasNext()) {
			it.next();
			post.add(it.isPostCommission());
		}
		// Only the ISI right after the commission is marked as post-commission.
		assertEquals(Arrays.asList(false, true, false), post.subList(nontarget, nontarget + 3));
	}

	@Test
	void eventsToResponsesAndBack() {
		List<EventType> types = new ArrayList<EventType>();
		for (TovaEvent e : TovaEvent.values()) types.add(new EventType(e));
		TestInfo.setEventTypes(types);
		for (boolean visual : new boolean[] { true, false }) {
			TestInfo t = new TestInfo();
			t.setVisual(visual);
			t.setFormat(1);
			t.setIsi(2000);
			t.setOnTime(200);
			t.setOffTime(300);
			// Covers no press, one press, two presses, an interrupt, an error and a press at 1799
			// ms, for both visual and auditory tests.
			List<Response> rs = Arrays.asList(r(), r(412), r(120, 480), new Response(true, false, new ArrayList<Integer>()),
					new Response(false, true, Arrays.asList(250)), r(1799));
			t.setResponses(rs);
			assertTrue(t.tookTest());
			List<Response> back = t.getResponses();
			assertEquals(rs.size(), back.size());
			for (int i = 0; i < rs.size(); i++) {
				// Each response must come back with the same times and flags after being stored as
				// events.
				assertEquals(rs.get(i).getTime(), back.get(i).getTime(), "times of " + i);
				assertEquals(rs.get(i).isInterrupt(), back.get(i).isInterrupt());
				assertEquals(rs.get(i).isError(), back.get(i).isError());
			}
		}
	}
}
