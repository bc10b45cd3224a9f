package ui;

import data.CustomFieldManager;
import data.TestInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the program's windows as a user would, for the tests. */
public class Gui {

	/** Points user.home (database, preferences, lock) at a new folder; call before the program's classes run. */
	public static File newHome() throws Exception {
		// A fresh folder for each test class, so no database, preferences or lock carries over
		// from another run.
		File home = Files.createTempDirectory("tova-home").toFile();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** Starts the program as ui.UI does, answers "Private" when asked and waits for the database. */
	public static SubjectsFrame start() throws Exception {
		// Checked before main runs, because starting creates the folder and the storage question
		// is only asked when it is missing.
		boolean asks = !new File(System.getProperty("user.home"), ".tova/data").exists();
		UI.main(new String[0]);
		if (asks) answer("shared or a private database", "Private");
		new CustomFieldManager().fieldNames(); // waits until the database is open
		// Until the event types are loaded, findEvent can throw NullPointerException, which counts
		// here as not yet.
		waitFor("event types", () -> {
			try {
				return TestInfo.findEvent("start") != null;
			} catch (NullPointerException notYet) {
				return false;
			}
		});
		return (SubjectsFrame) window("T.O.V.A.");
	}

	/**
	 * Polls on the event thread every 100 ms, up to 600 times (about a minute). It returns the
	 * first value that is neither null nor Boolean.FALSE, so a Boolean supplier waits for true and
	 * any other waits for a non-null value.
	 */
	public static <T> T waitFor(String what, Supplier<T> found) {
		for (int i = 0; i < 600; i++) {
			T t = onEdt(found::get);
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("Timed out waiting for " + what);
	}

	/**
	 * Runs inline when already on the event thread, because invokeAndWait cannot be called from
	 * it.
	 */
	public static <T> T onEdt(Callable<T> c) {
		if (SwingUtilities.isEventDispatchThread()) try {
			return c.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// An exception from the callable is caught on the event thread and rethrown here, on the
		// caller's thread.
		if (error.get() != null) throw new RuntimeException(error.get());
		return result.get();
	}

	/**
	 * Depth-first, with a parent before its children. Owned windows are not children, so they are
	 * not searched; anywhere covers them.
	 */
	public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> p) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c))) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(all((Container) c, type, p));
		}
		return found;
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		List<T> found = all(root, type, p);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first component of the type that matches, in any showing window. */
	public static <T extends Component> T anywhere(Class<T> type, Predicate<T> p) {
		// getWindows also returns windows that are hidden or disposed, hence the isShowing check.
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				T found = find(w, type, p);
				if (found != null) return found;
			}
		return null;
	}

	/** The showing window whose title starts with the text. */
	public static Window window(String title) {
		return waitFor("window " + title, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && title(w).startsWith(title)) return w;
			return null;
		});
	}

	private static String title(Window w) {
		if (w instanceof java.awt.Frame) return ((java.awt.Frame) w).getTitle();
		if (w instanceof java.awt.Dialog) return ((java.awt.Dialog) w).getTitle();
		// A window without a title reads as "", so only an empty prefix matches it.
		return "";
	}

	/** Clicks a button later on the event thread, so that a modal dialog it opens does not hold the test. */
	public static void click(Container root, String text) {
		AbstractButton b = waitFor("button " + text, () -> find(root, AbstractButton.class,
				x -> text.equals(x.getText()) && x.isShowing() && x.isEnabled()));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for an option pane that says the text, clicks its button and returns its message. */
	public static String answer(String says, String button) {
		JOptionPane pane = waitFor("dialog " + says,
				() -> anywhere(JOptionPane.class, x -> String.valueOf(x.getMessage()).contains(says)));
		String message = String.valueOf(pane.getMessage());
		click(pane, button);
		return message;
	}

	/** The text field a label names, as LabelledPanel joins them. */
	public static JTextComponent field(Container root, String label) {
		return waitFor("field " + label, () -> {
			JLabel l = find(root, JLabel.class, x -> label.equals(x.getText()) && x.getLabelFor() != null);
			if (l == null) return null;
			Component c = l.getLabelFor();
			// When the label names a panel, the first text component inside it is used.
			return c instanceof JTextComponent ? (JTextComponent) c : find((Container) c, JTextComponent.class, x -> true);
		});
	}

	/** Types into a text field and commits it as leaving it would. */
	public static void type(JTextComponent f, String text) {
		onEdt(() -> {
			f.setText(text);
			for (java.awt.event.FocusListener l : f.getFocusListeners())
				l.focusLost(new java.awt.event.FocusEvent(f, java.awt.event.FocusEvent.FOCUS_LOST));
			if (f instanceof javax.swing.JFormattedTextField) {
				// Empty text clears the value instead of committing, so a blank field is stored as
				// no value. Text that fails to parse makes commitEdit throw.
				if (text.isEmpty()) ((javax.swing.JFormattedTextField) f).setValue(null);
				else ((javax.swing.JFormattedTextField) f).commitEdit();
			}
			return null;
		});
	}

	/** Chooses the files in the file chooser that is open, as its approve button would. */
	public static void choose(File... files) {
		javax.swing.JFileChooser chooser = waitFor("file chooser", () -> anywhere(javax.swing.JFileChooser.class, x -> true));
		onEdt(() -> {
			if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
			else chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
			return null;
		});
	}
}
