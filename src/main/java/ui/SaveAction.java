/*
 * Lets the user pick a file and writes the report for the given tests into it, as RTF when the
 * name ends in ".rtf" in any case, and as PDF otherwise. The stream is closed when writing ends,
 * and any error is shown in an ExceptionDialog.
 */
package ui;

import data.TestInfo;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;

import reports.TovaPDFReport;

public class SaveAction extends AbstractAction {

    /**
     * One chooser is kept for the action's lifetime, so it opens in the directory that was used
     * last.
     */
    private final JFileChooser filechooser = new JFileChooser();
	private final Collection<TestInfo> tests;
    private final TovaPDFReport report;

	public SaveAction(Icon icon, Collection<TestInfo> tests, TovaPDFReport report) {
		super("", icon);
		this.tests = tests;
		this.report = report;
	}

	public void actionPerformed(ActionEvent ae) {

		int result = filechooser.showSaveDialog(null);
		if(result != JFileChooser.APPROVE_OPTION) return;
		File file = filechooser.getSelectedFile();
		// Files ending in .rtf are saved as RTF, everything else as PDF
		boolean pdfOrRtf = true;
		// For example, "Result.RTF" gives RTF, while "Result.txt" or a name with no extension
		// gives PDF.
		if (file.getName().toLowerCase().endsWith(".rtf")) pdfOrRtf = false;

		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			if (pdfOrRtf) {
				report.generatePDF(tests, out);
			} else {
				report.generateRTF(tests, out);
			}
		} catch (Exception e) { new ExceptionDialog(e); }
	}

}
