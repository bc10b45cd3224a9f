/*
 * Shows a small window with a description while a background thread sends one command through
 * util.ServiceConnect and appends the reply to the text area. A reply of DONE closes the window.
 * Any other reply stays visible and reveals the Cancel button so the user can close the window.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class ServiceConnectFrame extends JFrame {

	JTextArea status;
	JButton close;
	private String response;
    public String command;
    Thread myThread;

	public ServiceConnectFrame(final String command,final String description) {

        super("Service Connect");

        this.command = command;

        // The job is created here but not started until the window is built and shown.
        Runnable threadJob = new ServiceConnect();
        myThread = new Thread(threadJob);

		setPreferredSize(new Dimension(300, 170));
		this.setLayout(new BorderLayout());

        
		status = new JTextArea(description, 5, 20);
		status.setLineWrap(true);
		status.setWrapStyleWord(true);
        status.setEditable(false);

		final JScrollPane sp = new JScrollPane(status);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        final Border paneEdge = BorderFactory.createEmptyBorder(10,10,10,10);
        sp.setBorder(paneEdge);

		this.add(sp, BorderLayout.NORTH);

		this.add(close = new JButton(new DisposeAction(this, "Cancel")), BorderLayout.SOUTH);
        // Hidden while the command runs; only a reply other than DONE makes it visible.
        close.setVisible(false);

        this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);

        // started only once status and close exist, since the job writes to them
        myThread.start();
	}

	public class ServiceConnect implements Runnable {

		public void run() {
			
            response = new util.ServiceConnect().SendCommand(command);
			
			status.setText(status.getText() + "\n" + response);

            // Compared ignoring case, so done or Done also dispose the window.
            if(response.compareToIgnoreCase("DONE") == 0) ServiceConnectFrame.this.dispose();
            else ServiceConnectFrame.this.close.setVisible(true);
		}
	}
}
