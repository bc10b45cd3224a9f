package reports;

import data.TestInfo;

import java.io.OutputStream;
import java.util.List;

/** A report of tests that is written to a stream. */
public interface Report {

	/**
	 * Writes the report of the tests and closes the stream.
	 *
	 * @param anticipatoryTime the anticipatory time to score with, or null for the preference's
	 */
	void runReport(List<TestInfo> tests, Integer anticipatoryTime, OutputStream out) throws Exception;
}
