/*
 * Turns a collection of tests into one XML document as SAX events, so that a Transformer can write
 * it as indented XML, turn it into comma separated values or hand it to FOP. transform wraps a new
 * reader and a TestsSource in a SAXSource. The Transformer then passes its ContentHandler to
 * setContentHandler and calls parse, which walks each test through test() and the start, end, text
 * and element helpers. The handler field is the one state those helpers share, so parse works only
 * once a handler has been set. Analysis and Interpretation supply the block measures, the standard
 * scores and the notes.
 */
package reports;

import data.FieldDef;
import data.Medication;
import data.Norms;
import data.Prefs;
import data.TestInfo;
import data.Units;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

import util.MeanVariance;

/**
 * The tests, their analysis and interpretation as one XML document: written
 * as it is for Export, and fed as SAX events to the report stylesheets.
 */
public class AnalysisXMLReader implements Report, XMLReader {

	/** The tests a document is made of. */
	public static class TestsSource extends InputSource {
		/**
		 * Walked in the collection's own order; each test becomes one test element.
		 */
		final Collection<TestInfo> tests;
		final int anticipatoryTime;

		public TestsSource(Collection<TestInfo> tests, Integer anticipatoryTime) {
			this.tests = tests;
			// A null time is resolved here, once, so every test in the document is scored with the
			// same value taken from the preferences.
			this.anticipatoryTime = anticipatoryTime != null ? anticipatoryTime
					: Prefs.getPrefs().getAnticipatoryTime();
		}
	}

	/**
	 * Names for the standard scores, matched to Norms.values() by position: the first name goes
	 * with the first constant, and so on. The two orders must agree, and Norms can have no more
	 * constants than there are names.
	 */
	private static final String[] NORM_ELEMENTS = { "rt", "variability", "commissions", "omissions", "dprime" };

	/**
	 * Receives every event; the Transformer sets it through setContentHandler before it calls
	 * parse.
	 */
	private ContentHandler handler;
	/**
	 * Kept only so the getters can return it; the shown code sends no DTD, entity or error events
	 * to these handlers.
	 */
	private DTDHandler dtdHandler;
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;

	public void runReport(List<TestInfo> tests, Integer anticipatoryTime, OutputStream out) throws Exception {
		// A Transformer made without a stylesheet copies the events unchanged, so the output is
		// the document itself, indented.
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		transform(t, tests, anticipatoryTime, new StreamResult(out));
	}

	/** Transforms the document of the tests into the result and closes the stream it may hold. */
	static void transform(Transformer t, Collection<TestInfo> tests, Integer anticipatoryTime, Result result)
			throws Exception {
		// The finally block closes the stream whether or not the transformation fails, as the
		// Report contract asks of runReport.
		try {
			t.transform(new SAXSource(new AnalysisXMLReader(), new TestsSource(tests, anticipatoryTime)), result);
		} finally {
			// Only a StreamResult built on an OutputStream is closed here; a SAXResult, such as
			// the one TovaPDFReport passes, is left to its owner.
			if (result instanceof StreamResult && ((StreamResult) result).getOutputStream() != null)
				((StreamResult) result).getOutputStream().close();
		}
	}

	public void parse(InputSource input) throws IOException, SAXException {
		// Only tests held in memory can be read; any other InputSource, such as one for a file or
		// URL, is refused.
		if (!(input instanceof TestsSource)) throw new SAXException("Not a TestsSource");
		TestsSource source = (TestsSource) input;
		// The document has a single tests root, so several tests come out as sibling test
		// elements.
		handler.startDocument();
		start("tests");
		for (TestInfo test : source.tests)
			test(test, source.anticipatoryTime);
		end("tests");
		handler.endDocument();
	}

	private void test(TestInfo test, int anticipatoryTime) throws SAXException {
		// Fixed US formats keep month names and AM/PM in English whatever the default locale,
		// giving for example "Jul 1, 2010" and "9:00 AM".
		SimpleDateFormat date = new SimpleDateFormat("MMM d, yyyy", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);
		// Read for each test, so heights and weights follow the unit preference in force at that
		// moment.
		Units units = Prefs.getPrefs().getUnits();
		start("test");

		start("subject");
		element("id", test.getSubject().getSubject());
		element("name", test.getSubject().getName());
		element("birthdate", date.format(test.getSubject().getBirthDate().getTime()));
		element("gender", test.getSubject().isMale() ? "Male" : "Female");
		element("age", String.format("%.1f", test.getAge()));
		// Each custom field becomes a field element: its name attribute holds the name of the
		// field's definition and its text holds the value. A null value gives an empty element.
		for (Map.Entry<FieldDef, String> field : test.getSubject().getCustomFields().entrySet()) {
			AttributesImpl a = new AttributesImpl();
			a.addAttribute("", "name", "name", "CDATA", field.getKey().getName());
			handler.startElement("", "field", "field", a);
			text(field.getValue());
			end("field");
		}
		end("subject");

		element("type", test.isVisual() ? "Visual" : "Auditory");
		element("date", date.format(test.getDate().getTime()));
		element("time", time.format(test.getDate().getTime()));
		element("session", test.getSession());
		element("format", test.getFormat());
		element("tester", test.getTester());
		element("comments", test.getComments());
		element("isi", test.getIsi());
		element("ontime", test.getOnTime());
		element("offtime", test.getOffTime());
		// This is the time the whole document is scored with, not a value read from the test.
		element("anticipatory", anticipatoryTime);
		// Dividing by toCM(1), the number of centimetres in one unit, turns a length in
		// centimetres into the preferred unit; the unit's name is then appended.
		element("height", String.format("%.1f %s", test.getHeight() / units.toCM(1), units.getLengthUnits()));
		element("weight", String.format("%.1f %s", test.getWeight() / units.toKG(1), units.getWeightUnits()));
		element("serial", test.getSerial());
		element("version", test.getVersion());
		for (Medication m : test.getMedications()) {
			start("medication");
			element("name", m.getName());
			element("dose", m.getDosage());
			element("interval", m.getInterval());
			element("challenge", m.isChallenge() ? "Yes" : "No");
			end("medication");
		}

		// The loop below passes each block's index to zscore, so the blocks must stay in the same
		// order as in the array given to Interpretation.
		List<Analysis> blocks = Analysis.analyze(test, anticipatoryTime);
		Interpretation interpretation = new Interpretation(test, blocks.toArray(new Analysis[0]));
		// Stays null when getNorms throws, and null is what later leaves out the standard scores
		// and the notes that need norms.
		Map<Norms, MeanVariance[]> norms = null;
		try {
			norms = Norms.getNorms(test.isVisual(), test.getFormat(), test.getAge(), test.getSubject().isMale());
			interpretation.setNorms(norms);
		} catch (IOException e) {
			// no norms for this test: none are shown
		}
		// Called before any of the getters read below.
		interpretation.interpret();

		for (int b = 0; b < blocks.size(); b++) {
			Analysis a = blocks.get(b);
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "name", "name", "CDATA", a.getName());
			handler.startElement("", "block", "block", attributes);
			element("targets", a.getTarget());
			element("nontargets", a.getNontarget());
			element("correct", a.getCorrectResponse().getResponseCount());
			// The mean and the standard deviation of the correct response times, each rounded to
			// whole milliseconds.
			element("rt", String.format("%.0f", a.getCorrectResponse().getMean()));
			element("variability", String.format("%.0f", a.getCorrectResponse().getStddev()));
			element("commissions", a.getCommissionTimes().getResponseCount());
			// Commissions are a share of the nontargets and omissions a share of the targets;
			// percent leaves the value empty for a block with none of either.
			element("commissionpct", percent(a.getCommissionTimes().getResponseCount(), a.getNontarget()));
			element("omissions", a.getOmission());
			element("omissionpct", percent(a.getOmission(), a.getTarget()));
			// A single count that adds the anticipatory presses on targets and on nontargets.
			element("anticipatory", a.getAnticipatoryTarget() + a.getAnticipatoryNontarget());
			element("multiple", a.getMultiple());
			element("postcommission", String.format("%.0f", a.getPostCommission().getMean()));
			element("omissionblocks", a.getOmissionBlocks());
			element("dprime", String.format("%.2f", a.getDPrime()));
			element("interrupts", a.getInterrupt());
			element("errors", a.getError());
			// Without norms no standard element is written at all, which is what the tests check
			// for.
			if (norms != null) {
				start("standard");
				Norms[] types = Norms.values();
				for (int n = 0; n < types.length; n++)
					element(NORM_ELEMENTS[n], String.format("%.0f", 100 + 15 * interpretation.zscore(b, types[n])));
				end("standard");
			}
			end("block");
		}

		start("interpretation");
		element("validity", interpretation.getValidity());
		for (String note : interpretation.getValidityNotes())
			element("validitynote", note);
		// Normality, the norm notes, the pattern notes and the ADHD score appear only with norms;
		// validity and the summary are written in either case.
		if (norms != null) {
			element("normality", interpretation.getNormal());
			for (String note : interpretation.getNormNotes())
				element("normnote", note);
			for (String note : interpretation.getPatternNotes())
				element("patternnote", note);
			element("adhd", String.format("%.2f", interpretation.getADHDScore()));
		}
		element("summary", interpretation.getSummary());
		end("interpretation");

		end("test");
	}

	/**
	 * Returns an empty string when the count of ISIs is zero instead of dividing by zero.
	 * Otherwise it gives one decimal: 3 of 126 gives 2.4.
	 */
	private static String percent(long count, int of) {
		return of == 0 ? "" : String.format("%.1f", 100.0 * count / of);
	}

	private void start(String name) throws SAXException {
		// Elements are unqualified: an empty namespace, the same local and qualified name, and no
		// attributes.
		handler.startElement("", name, name, new AttributesImpl());
	}

	private void end(String name) throws SAXException {
		handler.endElement("", name, name);
	}

	private void text(String text) throws SAXException {
		// A null text writes no characters, which leaves the element empty.
		if (text != null) handler.characters(text.toCharArray(), 0, text.length());
	}

	private void element(String name, Object value) throws SAXException {
		start(name);
		// Any value is written through toString, so numbers appear in their default form and null
		// gives an empty element.
		text(value == null ? null : value.toString());
		end(name);
	}

	// XMLReader

	public boolean getFeature(String name) {
		// Reports namespace processing as on and every other feature as off; setFeature and
		// setProperty ignore what they are given.
		return name.equals("http://xml.org/sax/features/namespaces");
	}

	public void setFeature(String name, boolean value) {
	}

	public Object getProperty(String name) {
		return null;
	}

	public void setProperty(String name, Object value) {
	}

	public void setEntityResolver(EntityResolver resolver) {
		entityResolver = resolver;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setDTDHandler(DTDHandler handler) {
		dtdHandler = handler;
	}

	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}

	public void setContentHandler(ContentHandler handler) {
		this.handler = handler;
	}

	public ContentHandler getContentHandler() {
		return handler;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public void parse(String systemId) throws SAXException {
		// A document can come only from parse(InputSource) given a TestsSource.
		throw new SAXException("Only a TestsSource can be parsed");
	}
}
