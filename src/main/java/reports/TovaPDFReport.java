package reports;

import data.TestInfo;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.xmlgraphics.util.MimeConstants;

/** Lays out the tests' document with a report stylesheet and renders it with FOP. */
public class TovaPDFReport {

	/**
	 * Made on first use and shared by every report; the accessor is synchronized so only one is
	 * ever made.
	 */
	private static FopFactory fopFactory;

	private final Templates templates;

	/** @param xsl the stylesheet, report.xsl for one test or compare.xsl for several */
	public TovaPDFReport(String xsl) throws TransformerConfigurationException {
		// Compiled once for each report. generate takes a fresh Transformer from it for every run.
		templates = TransformerFactory.newInstance()
				.newTemplates(new StreamSource(TovaPDFReport.class.getResource(xsl).toString()));
	}

	private static synchronized FopFactory fopFactory() {
		// Relative resources that FOP looks up resolve against the working folder.
		if (fopFactory == null) fopFactory = FopFactory.newInstance(new File(".").toURI());
		return fopFactory;
	}

	public void generatePDF(Collection<TestInfo> tests, OutputStream out) throws Exception {
		generate(MimeConstants.MIME_PDF, tests, out);
	}

	public void generateRTF(Collection<TestInfo> tests, OutputStream out) throws Exception {
		generate(MimeConstants.MIME_RTF, tests, out);
	}

	/** Writes the report and closes the stream, which a reader may wait on. */
	private void generate(String mime, Collection<TestInfo> tests, OutputStream out) throws Exception {
		// out is closed even when FOP or the transform fails. transform closes nothing here,
		// because its result is a SAXResult.
		try {
			Fop fop = fopFactory().newFop(mime, out);
			// A null anticipatory time scores with the preference's.
			AnalysisXMLReader.transform(templates.newTransformer(), tests, null, new SAXResult(fop.getDefaultHandler()));
		} finally {
			out.close();
		}
	}
}
