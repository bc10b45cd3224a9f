/* Stand-in for the Qoppa PDF viewer library, which is not served: the viewer's toolbar. */
package com.qoppa.pdfViewer;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class PDFToolbar extends JToolBar {
	private final JButton open = new JButton("Open");

	PDFToolbar() {
		setFloatable(false);
		add(open);
	}

	public JButton getjbOpen() {
		return open;
	}
}
