/*
 * Starts the application: it creates the shared ApplicationSingleton, shows any thread's uncaught
 * exception in an ExceptionDialog, tries the platform look and feel, builds the main
 * SubjectsFrame, and opens NewUpdate when the first argument is "-new", ignoring case.
 */
package ui;

import javax.swing.JFrame;
import javax.swing.UIManager;

import util.ApplicationSingleton;

public class UI extends JFrame {
	
	public static ApplicationSingleton as;
	
	public static void main(String[] args) throws Exception {
		
		as = new ApplicationSingleton();
		
		// handle any errors
		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				new ExceptionDialog(e);
			}
		});
		
		try {
			UIManager.setLookAndFeel(
					UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {}
		
		SubjectsFrame sf = new SubjectsFrame();
		
		if(args.length > 0
				&& args[0].compareToIgnoreCase("-new") == 0) {
			new NewUpdate(sf);
		}
	}
}
