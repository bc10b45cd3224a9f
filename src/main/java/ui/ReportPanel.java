package ui;

import com.qoppa.pdf.PDFException;
import com.qoppa.pdfViewer.PDFToolbar;
import com.qoppa.pdfViewer.PDFViewerBean;

import data.TestInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.xml.transform.TransformerConfigurationException;

import reports.TovaPDFReport;

/**
 * This class creates the report tab
 */
public class ReportPanel extends JPanel {

	private TovaPDFReport report;
	private Box loadingPanel;
	private PDFViewerBean bean;

    /**
     * Create a ReportPanel that shows a report of previous test results with
     * one subject.
     * @param test - any valid TOVA or CPT test
     */
    public ReportPanel(final TestInfo test) {
    	// A single test uses report.xsl; several tests use compare.xsl.
    	this(Arrays.asList(new TestInfo[] {test}), "report.xsl");
	}

    /**
     * Create a ReportPanel that shows a comparison report of several tests.
     * @param tests the tests to display
     */
    public ReportPanel(final Collection<TestInfo> tests) {
    	this(tests, "compare.xsl");
	}

    private ReportPanel(final Collection<TestInfo> tests, String reportXSL) {

		this.loadingPanel = Box.createVerticalBox();
		this.bean = new PDFViewerBean();
	
		setLayout(new BorderLayout());
		
		loadingPanel.add(Box.createVerticalGlue());
		JLabel l = new JLabel("Loading Test Info");
		l.setAlignmentX(0.5f);
		loadingPanel.add(l);
		loadingPanel.add(Box.createRigidArea(new Dimension(0,10)));
		Box p = Box.createHorizontalBox();
		p.add(Box.createHorizontalGlue());
		JProgressBar progress = new JProgressBar(0, 100);
		progress.setIndeterminate(true);
		p.add(progress);
		p.add(Box.createHorizontalGlue());
		loadingPanel.add(p);
		loadingPanel.add(Box.createVerticalGlue());

		// Must run before the SaveAction is built, because that action receives the report created
		// here.
		initReportPanel(tests, reportXSL, false);
		
		Action saveAction = new SaveAction(new ImageIcon(ReportPanel.class.getResource("SaveIcon.png")), tests, report);
		PDFToolbar pdft = this.bean.getToolbar();
		// The viewer's own Open button is hidden. The save button is inserted first in the
		// toolbar.
		pdft.getjbOpen().setVisible(false);
		JButton saveButton = new JButton();
		saveButton.setAction(saveAction);
		saveButton.setToolTipText("Save");			
		saveButton.setRolloverEnabled(true);
		saveButton.setFocusPainted(false);
		saveButton.setRequestFocusEnabled(false);
		saveButton.setFocusable(false);
			
		Dimension saveButtonDimension = new Dimension(38, 30);
		saveButton.setMinimumSize(saveButtonDimension);
		saveButton.setPreferredSize(saveButtonDimension);
		saveButton.setMaximumSize(saveButtonDimension);
		pdft.add(saveButton, 0);
		add(pdft, BorderLayout.PAGE_START);
    }
    
    private void initReportPanel(final Collection<TestInfo> tests, String reportXSL,
		boolean refresh) {
		
		// On refresh the old viewer is swapped for the loading panel until the new PDF has been
		// loaded.
		if (refresh) remove(this.bean);
		add(this.loadingPanel, BorderLayout.CENTER);

		try {
			// If the transformer cannot be configured, the report field keeps its previous value.
			this.report = new TovaPDFReport(reportXSL);
		} catch (TransformerConfigurationException e2) {
			new ExceptionDialog(e2);
		}
		
		// Writer and reader run on separate threads, since a pipe's buffer is bounded and one
		// thread doing both could block forever.
		final PipedInputStream in = new PipedInputStream();
		final PipedOutputStream out = new PipedOutputStream();
		try {
			out.connect(in);
		} catch (IOException ioe) {
			new ExceptionDialog(ioe);
		}

		// Writes the generated PDF into the pipe
		Thread t1 = new Thread() {

			@Override
			public void run() {
				try {
					ReportPanel.this.report.generatePDF(tests, out);
				} catch (Exception e) {
					new ExceptionDialog(e);
				}
			}
		
		};
		t1.start();

		// Reads the PDF from the pipe and shows it in the viewer
		Thread t2 = new Thread () {
			
			@Override
			public void run() {
				 ReportPanel.this.bean.clearDocument(); 
				 try {
					 ReportPanel.this.bean.loadPDF(in);
				 } catch (PDFException pdfe) {
					 new ExceptionDialog(pdfe);
				 }
				 // The loading panel is swapped for the viewer on the event dispatch thread, after
				 // loading ends.
				 SwingUtilities.invokeLater(new Runnable() {
					 public void run() {
						 remove(ReportPanel.this.loadingPanel);
						 add(ReportPanel.this.bean, BorderLayout.CENTER);
						 ReportPanel.this.bean.setSplitVisible(true, true);
	
						 // The divider is placed at 23% of the split pane.
						 ReportPanel.this.bean.getSplitPane().setDividerLocation(.23);
						 validate();
				
						 ReportPanel.this.bean.setZoomMode(1);
					 }
				 });
			}
			
		};
		t2.start();	
	}

    /**
     * This method refreshes a ReportPanel in the event that the test information
     * for the specified subject has been changed.
     * @param test  - any valid TOVA or CPT test of the affected subject
     */
    public void refresh(final TestInfo test) {
		initReportPanel(Arrays.asList(new TestInfo[] {test}), "report.xsl", true);
	}
}
