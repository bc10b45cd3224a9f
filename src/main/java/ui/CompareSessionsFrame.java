package ui;

import data.TestInfo;

import java.util.List;

import javax.swing.JFrame;

/**
 * UI used to compare sessions.
 * It uses an instance of ReportPanel to fire off a query and
 * display the results, then it wraps the ReportPanel in a frame.
 */
public class CompareSessionsFrame extends JFrame {

    public CompareSessionsFrame(List<TestInfo> tests) {
        super("Compare Tests");
        
        ReportPanel reportPanel = new ReportPanel(tests);
        add(reportPanel);
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Packing first gives the frame a normal size to return to when it is un-maximized. OR-ing
        // keeps any other state bits.
        pack();
        setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
        setVisible(true);
    }

}
