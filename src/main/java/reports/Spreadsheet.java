package reports;

import data.TestInfo;

import java.io.OutputStream;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** The tests' data and analysis as comma separated values, a row for each block. */
public class Spreadsheet implements Report {

	public void runReport(List<TestInfo> tests, Integer anticipatoryTime, OutputStream out) throws Exception {
		// The stylesheet is loaded from beside this class by URL, so that references within it
		// resolve against its location.
		StreamSource csv = new StreamSource(Spreadsheet.class.getResource("csv.xsl").toString());
		AnalysisXMLReader.transform(TransformerFactory.newInstance().newTransformer(csv), tests, anticipatoryTime,
				new StreamResult(out));
	}
}
