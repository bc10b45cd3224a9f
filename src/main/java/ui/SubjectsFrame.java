/*
 * Builds and shows the main window: a Decor panel on the west, a logo header, a footer of buttons,
 * and a split pane whose SearchPanel and SubjectPanel share one subject-selection ValueModel.
 * After the frame is visible, one background thread initialises TransactionalAspect with a
 * ProgressDialog. When automatic updates are on in Prefs, a second thread checks for an update. If
 * it finds one, the hidden install button is revealed on the event thread, and clicking it
 * downloads the update on yet another thread.
 */
package ui;

import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;

import data.Prefs;

import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import util.DownloadUpdate;

public class SubjectsFrame extends JFrame {

	// set by the auto-update check, used by the install button
	private DownloadUpdate update;

	public SubjectsFrame() {
		super("T.O.V.A.");

		add(new Decor(), BorderLayout.WEST);

		// Create footer with buttons

		JPanel main = new JPanel(); // contains bottom + head panels
		main.setLayout(new BorderLayout());
		JPanel head = new JPanel();
		ImageIcon icon = new ImageIcon(SubjectsFrame.class
				.getResource("tova_desktop_logo.png"));
		head.add(new JLabel(icon), BorderLayout.NORTH);
		main.add(head, BorderLayout.NORTH);
		JPanel bottom = new JPanel();
		bottom.add(new JButton(new ImportAction("Import", this)));
		bottom.add(new JButton(new SingletonFrame("Help", HelpFrame.class)));
		bottom.add(new JButton(new SingletonFrame("Preferences",
				PrefsFrame.class)));
		bottom.add(new JButton(new SingletonFrame("Interventions",
				ViewInterventionsFrame.class)));
		bottom.add(new JButton("Order"));
		// Starts hidden with no text, so it cannot be clicked before the update check has stored a
		// non-null update.
		final JButton updateButton = new JButton();
		updateButton.setAlignmentX(0.5f);
		updateButton.setVisible(false);
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				(new Thread() {
					public void run() {
						try {
							update.download();
						} catch (IOException e) {
							new ExceptionDialog(e);
						}
					}
				}).start();
			}
		});
		bottom.add(updateButton, BorderLayout.SOUTH);

		main.add(bottom, BorderLayout.SOUTH);

		// subject selector
		ValueModel subjectSelection = new ValueHolder();

		// the subject editor panel
		SubjectPanel subjectPanel = new SubjectPanel(subjectSelection, this);
		SubjectChange subjectChange = subjectPanel.getSubjectChange();

		// the selection list
		JSplitPane split = new JSplitPane(
				JSplitPane.HORIZONTAL_SPLIT,
				true, // continuous resize
				new SearchPanel(subjectSelection, subjectChange),
				subjectPanel);

		main.add(split, BorderLayout.CENTER);

		add(main);

		// right-hand spacer
		add(Box.createRigidArea(new Dimension(10, 0)),
				BorderLayout.EAST);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLocationRelativeTo(null);
		pack();
		setVisible(true);
		// OR-ing in MAXIMIZED_BOTH keeps whatever other extended-state bits the frame already has.
		setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
		// A weight of 0.5 splits extra width equally between the search side and the editor side
		// when the window grows.
		split.setResizeWeight(.5d);
		split.setBorder(null);
		(new Thread() {
			public void run() {
				// Runs off the event thread after setVisible, so the progress dialog gets an owner
				// that is already on screen.
				TransactionalAspect.init(new ProgressDialog(SubjectsFrame.this));
			}
		}).start();

		if (Prefs.getPrefs().isAutomaticUpdate()) {
			(new Thread() { // auto-update
				public void run() {
					try {
						// A failed check ends the thread quietly and leaves the button hidden; a
						// null result (no update) also leaves it hidden.
						update = DownloadUpdate.check(SubjectsFrame.this);
					} catch (IOException e) {
						return;
					}
					// The button is changed only through invokeLater, because Swing components
					// must be touched on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (update != null) {
								updateButton.setText("Install version "
										+ update.getAvailableVersion());
								updateButton.setVisible(true);
							}
						}
					});
				}
			}).start();
		}
	}

}
