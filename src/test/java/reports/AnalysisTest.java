/*
 * Builds tests whose every answer is set by hand and checks what Analysis, Interpretation,
 * AnalysisXMLReader and TovaPDFReport make of them. perfect gives a complete test in which every
 * target is answered and no nontarget is pressed. Each test then changes a few responses, the
 * subject's age, the time of day or the ISI, and checks the measures, validity, normality and
 * notes, or the text of the XML and PDF reports. eventTypes sets a fresh home folder and the event
 * types once, before any test.
 */
package reports;

import static org.junit.jupiter.api.Assertions.*;

import data.EventType;
import data.Response;
import data.SubjectInfo;
import data.TestInfo;
import data.TestPattern;
import data.TovaEvent;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The measures, the interpretation and the reports of a test whose answers are known by hand. */
class AnalysisTest {

	@BeforeAll
	static void eventTypes() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("tova-home").toString());
		List<EventType> types = new ArrayList<EventType>();
		for (TovaEvent e : TovaEvent.values()) types.add(new EventType(e));
		TestInfo.setEventTypes(types);
	}

	/**
	 * Takes press times in milliseconds; no arguments give an ISI with no press.
	 */
	static Response r(Integer... times) {
		return new Response(false, false, new ArrayList<Integer>(Arrays.asList(times)));
	}

	/** A 16 year old's standard test at 9:00, every target answered in 350 to 440 ms. */
	static TestInfo perfect(int format) {
		SubjectInfo s = new SubjectInfo();
		s.setName("Ada Lovelace");
		s.setSubject(7);
		s.setBirthDate(new GregorianCalendar(1994, 0, 1));
		TestInfo t = new TestInfo();
		t.setSubject(s);
		t.setDate(new GregorianCalendar(2010, 6, 1, 9, 0));
		t.setVisual(true);
		t.setFormat(format);
		t.setIsi(2000);
		t.setOnTime(200);
		t.setOffTime(300);
		TestPattern p = TestPattern.getForTest(t);
		List<Response> rs = new ArrayList<Response>();
		// Targets get presses from 350 to 440 ms in steps of 10, cycling with the index (index 23
		// gives 350 + 3 * 10 = 380); nontargets get no press.
		for (int i = 0; i < p.size(); i++) rs.add(p.isTarget(i) ? r(350 + i % 10 * 10) : r());
		t.setResponses(rs);
		return t;
	}

	@Test
	void measuresOfKnownResponses() {
		TestInfo t = perfect(1);
		TestPattern p = TestPattern.getForTest(t);
		List<Response> rs = new ArrayList<Response>(t.getResponses());
		List<Integer> targets = new ArrayList<Integer>();
		// Collects the indexes of the 36 targets in the first quarter.
		for (int i = 0; i < 162; i++) if (p.isTarget(i)) targets.add(i);
		// the first three targets missed: one run of omissions
		for (int i = 0; i < 3; i++) rs.set(targets.get(i), r());
		// a commission on a nontarget followed by a target, answered in 300 ms
		int c = targets.get(3) - 1;
		while (p.isTarget(c)) c++;
		while (!p.isTarget(c + 1)) c++;
		// c is now the first nontarget after the fourth target that is followed by a target. The
		// commission at c is therefore followed by a target answered in 300 ms, the
		// post-commission response.
		rs.set(c, r(350));
		rs.set(c + 1, r(300));
		// an anticipatory press on another nontarget, a double press on a target
		int a = c + 2;
		while (p.isTarget(a)) a++;
		// a starts two ISIs past the commission and skips targets, so the press at 100 ms, under
		// the 150 ms limit, lands on a nontarget.
		rs.set(a, r(100));
		// The eleventh target gets two presses: the first counts as correct and the second as a
		// multiple.
		rs.set(targets.get(10), r(420, 600));
		t.setResponses(rs);

		// Format 1 yields four quarters, two halves and the total, in that order.
		List<Analysis> blocks = Analysis.analyze(t, 150);
		assertEquals(7, blocks.size());
		assertEquals(Arrays.asList("Q1", "Q2", "Q3", "Q4", "H1", "H2", "T"),
				Arrays.asList(blocks.stream().map(Analysis::getName).toArray()));
		Analysis q1 = blocks.get(0);
		assertEquals(36, q1.getTarget());
		assertEquals(126, q1.getNontarget());
		assertEquals(3, q1.getOmission());
		assertEquals(1, q1.getOmissionBlocks());
		assertEquals(1, q1.getCommissionTimes().getResponseCount());
		assertEquals(350, q1.getCommissionTimes().getMean(), 1e-9);
		assertEquals(1, q1.getAnticipatoryNontarget());
		assertEquals(1, q1.getMultiple());
		// The 36 targets less 3 omissions; the double press still counts as correct, and the three
		// misses in a row count as one run.
		assertEquals(33, q1.getCorrectResponse().getResponseCount());
		assertEquals(1, q1.getPostCommission().getResponseCount());
		assertEquals(300, q1.getPostCommission().getMean(), 1e-9);
		// d' = z(33/36) - z(1/126)
		assertEquals(1.3830 + 2.4121, q1.getDPrime(), 0.01);
		// The total's targets must equal the two halves' targets added, and its only omissions are
		// the three misses in Q1.
		Analysis total = blocks.get(6);
		assertEquals(324, total.getTarget());
		assertEquals(3, total.getOmission());
		assertEquals(blocks.get(4).getTarget() + blocks.get(5).getTarget(), total.getTarget());

		TestInfo shortForm = perfect(6);
		// The short format has no quarters, only the two halves and the total.
		assertEquals(Arrays.asList("H1", "H2", "T"),
				Arrays.asList(Analysis.analyze(shortForm, 150).stream().map(Analysis::getName).toArray()));
	}

	@Test
	void interpretationValidityAndNormality() throws Exception {
		// A complete, fast and even test at 9:00 is valid and normal.
		TestInfo good = perfect(1);
		Interpretation i = new Interpretation(good, Analysis.analyze(good, 150).toArray(new Analysis[0]));
		i.interpret();
		assertEquals("Valid", i.getValidity());
		assertTrue(i.getValidityNotes().get(0).startsWith("The test was completed with no interruptions"));
		assertEquals("Normal", i.getNormal());

		TestInfo evening = perfect(1);
		// The same test taken at 18:00 gets only Caution.
		evening.setDate(new GregorianCalendar(2010, 6, 1, 18, 0));
		i = new Interpretation(evening, Analysis.analyze(evening, 150).toArray(new Analysis[0]));
		i.interpret();
		assertEquals("Caution", i.getValidity());

		TestInfo slow = perfect(1);
		List<Response> rs = new ArrayList<Response>();
		// With every press moved to 900 ms, the test is judged not normal.
		for (Response r : slow.getResponses()) rs.add(r.getTime().isEmpty() ? r : r(900));
		slow.setResponses(rs);
		i = new Interpretation(slow, Analysis.analyze(slow, 150).toArray(new Analysis[0]));
		i.interpret();
		assertEquals("Not normal", i.getNormal());

		// a 3 year old's short test has no norms: it is not interpreted as normal
		TestInfo young = perfect(6);
		young.getSubject().setBirthDate(new GregorianCalendar(2007, 0, 1));
		i = new Interpretation(young, Analysis.analyze(young, 150).toArray(new Analysis[0]));
		i.interpret();
		assertEquals("Aborted", i.getValidity());
		assertEquals(Interpretation.SUMMARY_INVALID, i.getSummary());

		// an adult who misses many targets and answers very unevenly
		TestInfo uneven = perfect(1);
		uneven.getSubject().setBirthDate(new GregorianCalendar(1980, 0, 1));
		rs = new ArrayList<Response>();
		int targets = 0;
		for (Response r : uneven.getResponses())
			rs.add(r.getTime().isEmpty() ? r : targets++ < 10 ? r() : r(targets % 2 == 0 ? 200 : 700));
		uneven.setResponses(rs);
		i = new Interpretation(uneven, Analysis.analyze(uneven, 150).toArray(new Analysis[0]));
		i.setNorms(data.Norms.getNorms(true, 1, uneven.getAge(), false));
		i.interpret();
		assertTrue(i.getValidityNotes().contains("CAUTION: " + Interpretation.NOTE_EFFORT_EXAGGERATED),
				i.getValidityNotes().toString());

		TestInfo odd = perfect(1);
		// An ISI of 1500 ms instead of 2000 makes the interpretation Aborted.
		odd.setIsi(1500);
		i = new Interpretation(odd, Analysis.analyze(odd, 150).toArray(new Analysis[0]));
		i.interpret();
		assertEquals("Aborted", i.getValidity());
		assertEquals(Interpretation.SUMMARY_INVALID, i.getSummary());
	}

	@Test
	void reportsCarryTheTestAndItsInterpretation() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// The text taken from the PDF must carry the subject's name, the validity and normality
		// lines and the standard scores heading.
		new TovaPDFReport("report.xsl").generatePDF(Arrays.asList(perfect(1)), pdf);
		String text;
		try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
			text = new PDFTextStripper().getText(d);
		}
		assertTrue(text.contains("Ada Lovelace"), text);
		assertTrue(text.contains("Test and Response Validity: Valid"), text);
		assertTrue(text.contains("Normality: Normal"), text);
		assertTrue(text.contains("Standard scores"), text);

		// format 2 has no norms: the report says so and carries no standard scores
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// Format 2 has no norms: the XML has no standard element, validity is Aborted, and the PDF
		// says that no norms exist.
		new AnalysisXMLReader().runReport(Arrays.asList(perfect(2)), 150, xml);
		assertFalse(xml.toString().contains("<standard>"));
		assertTrue(xml.toString().contains("<validity>Aborted</validity>"));
		pdf.reset();
		new TovaPDFReport("report.xsl").generatePDF(Arrays.asList(perfect(2)), pdf);
		try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
			assertTrue(new PDFTextStripper().getText(d).contains("No norms exist for this test."));
		}
	}

	@Test
	void stoppedTestLeavesOutEmptyBlocksAndIsReported() throws Exception {
		// the user stopped the test at ISI 233, in Q2
		TestInfo stopped = perfect(1);
		// ISIs 0 to 232 are kept and an interrupt is added at 233, past the 162 ISIs of Q1, so the
		// test ends in Q2.
		List<Response> rs = new ArrayList<Response>(stopped.getResponses().subList(0, 233));
		rs.add(new Response(true, false, new ArrayList<Integer>()));
		stopped.setResponses(rs);
		// Q3, Q4 and H2 would be empty and are left out; H1 covers the two quarters that were
		// reached.
		assertEquals(Arrays.asList("Q1", "Q2", "H1", "T"),
				Arrays.asList(Analysis.analyze(stopped, 150).stream().map(Analysis::getName).toArray()));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		new TovaPDFReport("report.xsl").generatePDF(Arrays.asList(stopped), pdf);
		try (PDDocument d = PDDocument.load(pdf.toByteArray())) {
			// Whitespace is collapsed so the sentence still matches even if the PDF layout breaks
			// it across lines.
			String text = new PDFTextStripper().getText(d).replaceAll("\\s+", " ");
			assertTrue(text.contains("This test was stopped in quarter Q2 because of a user interrupt."), text);
		}
	}

	@Test
	void completeTestWithInterruptsIsInterruptedNotStopped() {
		TestInfo t = perfect(1);
		List<Response> rs = new ArrayList<Response>(t.getResponses());
		// ISIs 600 and 601 fall in Q4, which spans 486 to 647; they become interrupts but keep
		// their presses.
		for (int isi : new int[] { 600, 601 })
			rs.set(isi, new Response(true, false, rs.get(isi).getTime()));
		t.setResponses(rs);
		List<Analysis> blocks = Analysis.analyze(t, 150);
		Analysis q4 = blocks.get(3);
		// The quarter still counts all 162 ISIs, and because the presses are kept no omission is
		// added.
		assertEquals(162, q4.getTarget() + q4.getNontarget());
		assertEquals(2, q4.getInterrupt());
		assertEquals(0, q4.getOmission());
		Interpretation i = new Interpretation(t, blocks.toArray(new Analysis[0]));
		i.interpret();
		// Interrupts in a complete test give the interrupted caution, not the stopped message.
		assertTrue(i.getValidityNotes().get(0).startsWith(
				"CAUTION: This test was interrupted in quarter Q4 because of a user interrupt."),
				i.getValidityNotes().toString());
	}
}
