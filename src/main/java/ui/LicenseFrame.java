/*
 * Shows the license text for a downloaded version in a read-only, word-wrapped, scrollable area
 * under an explanatory label. OK closes the window and then runs the supplied update callback.
 * Cancel closes it through DisposeAction without running the callback.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

public class LicenseFrame extends JFrame {
	public LicenseFrame(String aLicenseText, final Runnable update, String aVersion) {
		super("Install T.O.V.A. " + aVersion + "?");
		
		// The fixed preferred size makes pack() give an 800×600 window, however long the text is.
		setPreferredSize(new Dimension(800, 600));
		setLayout(new BorderLayout());

		// Text box
		JTextArea ta = new JTextArea(aLicenseText, 50, 10);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setEditable(false);
		
		JScrollPane sp = new JScrollPane(ta);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		Border paneEdge = BorderFactory.createEmptyBorder(10,10,10,10);
		sp.setBorder(paneEdge);
		
		JLabel l = new JLabel(
				"<html><body>A newer version of the TOVA, " + aVersion + ", has been downloaded. In order to install this version," + 
				"you must review and accept the following license agreement. " +
				"Would you like to exit the T.O.V.A. and install the new version?" +
				"</body></html>");
		add(l, BorderLayout.NORTH);
		add(sp, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				// The window is disposed before the callback runs, which the label describes as
				// exiting to install.
				dispose();
				update.run();
			}
		}), BorderLayout.WEST);
		
		buttonPanel.add(new JButton(new DisposeAction(this, "Cancel")), BorderLayout.EAST);
		add(buttonPanel, BorderLayout.SOUTH);
		
		// Display the window
		pack();
		setLocationRelativeTo(null);
		setVisible(true);		
	}
}
