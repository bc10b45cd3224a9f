package util;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * The Mac counterpart of {@link UpdateWindows}: opens the downloaded setup
 * file with the Finder's installer, then ends the program so that it can be
 * replaced.
 */
public class UpdateMac implements Runnable {
	private final Component parentFrame;
	private final String setupFile;

	public UpdateMac(Component aParentFrame, String aSetupFile) {
		parentFrame = aParentFrame;
		setupFile = aSetupFile;
	}

	@Override
	public void run() {
		try {
			System.out.println("Opening '" + setupFile + "'");
			// The array form keeps a path with spaces as a single argument; exec doesn't wait for
			// the installer.
			Runtime.getRuntime().exec(new String[] { "open", setupFile });
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parentFrame, "T.O.V.A. update failed:\n" + e.getMessage(),
					"Update Failed", JOptionPane.ERROR_MESSAGE);
			// When the file can't be opened, the program keeps running.
			return;
		}
		System.out.println("Exiting the UI...");
		// The program ends without waiting, so that its files can be replaced.
		System.exit(0);
	}
}
