/*
 * Action that keeps at most one window of a given type: the first invocation creates it by
 * reflection, and later ones show the existing window and bring it to the front. A close listener
 * forgets the window once it is disposed, so the next invocation builds a new one.
 */
package ui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

public class SingletonFrame extends AbstractAction {
	private final CloseListener close = new CloseListener();
	private final Class<? extends Window> frameType;
	private Window window;

	public SingletonFrame(final String name, final Class<? extends Window> frameType) {
		super(name);
		this.frameType = frameType;
	}

	public void actionPerformed(final ActionEvent e) {
		if (window != null) {
			window.setVisible(true);
			window.toFront();
			return;
		}

		try {
			// Needs a public no-argument constructor. On failure the error is shown and window
			// stays null, so the next click tries again.
			window = frameType.newInstance();
		}
		catch (Exception ex) {
			new ExceptionDialog(ex);
			return;
		}
		window.addWindowListener(close);
	}

	private class CloseListener extends WindowAdapter {
		@Override
		public void windowClosed(final WindowEvent e) {
			window = null;
		}
	}
}
