/*
 * Reads the installer log from the system temp directory and shows it in a scrollable window. Only
 * the part after the last "### Started install at" marker is kept, and only when that part
 * contains "ERROR". If reading fails, an ExceptionDialog reports it. In every case where the
 * window is not needed, the constructor returns before pack() and setVisible, so nothing is shown.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class NewUpdate extends JFrame {

	public NewUpdate(JFrame aParent) {
		super("Install results");

		String tempdir = System.getProperty("java.io.tmpdir");
		// The separator is added unless the path already ends with a backslash. On Windows this
		// avoids a doubled separator.
		if (!tempdir.endsWith("\\")) tempdir += System.getProperty("file.separator");
		String str;

		try {
			str = readTextFile(tempdir + "Tova8Install.log");
		} catch (Exception e) {
			new ExceptionDialog(e, "Install Log read failed\n\nCould not read '" + tempdir + "' Tova8Install.log\n");
			return;
		}

		setPreferredSize(new Dimension(800, 600));
		setLayout(new BorderLayout());

		// only show new messages
		int nIndex = str.lastIndexOf("### Started install at");
		// With no marker in the file, the whole log is kept.
		if (nIndex >= 0) str = str.substring(nIndex);

		// don't show installs w/o error
		if (str.indexOf("ERROR") == -1) return;

		// 50 rows and 10 columns are the text area's initial size. The frame's own preferred size
		// of 800x600 decides the window size.
		JTextArea ta = new JTextArea(str, 50, 10);
		ta.setLineWrap(true);
		ta.setWrapStyleWord(true);
		ta.setEditable(false);

		JScrollPane sp = new JScrollPane(ta);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		Border paneEdge = BorderFactory.createEmptyBorder(10,10,10,10);
		sp.setBorder(paneEdge);
		add(sp, BorderLayout.CENTER);
		JButton btn = new JButton(new DisposeAction(this, "OK"));
		add(btn, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

    /**
     * Appends each chunk of up to 8192 bytes, decoded with the platform default charset, until
     * read reports end of stream.
     */
    String readTextFile (String afile)
        throws IOException {

        // initialize input file
        InputStream in = new BufferedInputStream(
        new FileInputStream(afile));

        byte[] data = new byte[8192];
        int n = 0;

        // string to hold file
        String res = new String();

        // read file in 8k chunks
        while((n = in.read(data)) > 0) {
            // convert to string
            res += new String(data,0,n);
        }

        // close file
        in.close();

        return res;
    }

}
