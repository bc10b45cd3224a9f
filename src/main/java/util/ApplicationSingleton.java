package util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import javax.swing.JOptionPane;

/**
 * Keeps a second copy of the program from running beside the first: the
 * first holds a lock on a file in the user's home folder; a second copy
 * that can't take the lock says so and ends.
 */
public class ApplicationSingleton {

	/**
	 * The lock stays referenced here for as long as the singleton lives.
	 */
	private final FileLock lock;

	public ApplicationSingleton() {
		FileLock lock = null;
		boolean lockable = true;
		try {
			File file = new File(System.getProperty("user.home"), ".tova.lock");
			// tryLock returns null when another process holds the lock.
			lock = new RandomAccessFile(file, "rw").getChannel().tryLock();
		} catch (IOException e) {
			// no lock file can be made: let this copy run
			lockable = false;
		} catch (OverlappingFileLockException e) {
			// held by this program already
		}
		this.lock = lock;
		// A lock already held within this JVM also leaves lock null, so that case ends the program
		// as well.
		if (lock == null && lockable) {
			String message = "The T.O.V.A. program is already running.";
			System.err.println(message);
			JOptionPane.showMessageDialog(null, message, "T.O.V.A.", JOptionPane.INFORMATION_MESSAGE);
			System.exit(1);
		}
	}
}
