/*
 * Builds a maximized window with Report, Test Info and Raw Data tabs for one test; the Test Info
 * tab is given the same ReportPanel instance created for the first tab.
 */
package ui;

import data.TestInfo;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/** Show a report and relevant data about one TovaTest. */

@SuppressWarnings("serial")

public class ViewTestFrame extends JFrame {

	public ViewTestFrame(TestInfo test) {
		super("View Test");

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTabbedPane tabs = new JTabbedPane();
		add(tabs);

		ReportPanel reportPanel = new ReportPanel(test);
		tabs.addTab("Report", reportPanel);
		tabs.addTab("Test Info", new TestInfoPanel(test, reportPanel));
		tabs.addTab("Raw Data", new RawDataPanel(test));

		pack();
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		setVisible(true);
	}
}
