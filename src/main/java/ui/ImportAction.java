/*
 * Lets the user pick one or more TOVA 7 files and saves each parsed test, with its subject, to the
 * database through Hibernate. actionPerformed collects the chosen files, and handleFiles starts a
 * background thread that reads them one at a time while it posts progress updates to the Swing
 * event thread. handleFile either saves a new subject or matches the test against stored subjects.
 * One DuplicatesFinder is shared across the whole loop, and finished shows whatever it collected
 * in a ResolveDuplicatesFrame.
 */
package ui;

import data.Prefs;
import data.SessionInfo;
import data.SubjectInfo;
import data.TestInfo;

import db.Transactional;
import db.TransactionalAspect;

import file.Tova7File;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;

/** Store imported data to the database. */
public class ImportAction extends AbstractAction {

	private final JFileChooser filechooser = new JFileChooser();

	private final Component parent;

	public ImportAction(String name, Component parent_) {
		super(name);
		filechooser.setMultiSelectionEnabled(true);
		this.parent = parent_;
	}

	public void actionPerformed(ActionEvent evt) {
		String name = (String)getValue("Name");
		int result = filechooser.showDialog(parent, name);
		if (result!=JFileChooser.APPROVE_OPTION)
			return;
		// When the chooser reports no multiple selection, fall back to the single selected file,
		// and stop if there is none.
		File[] files = filechooser.getSelectedFiles();
		if (files.length==0) {
			File file= filechooser.getSelectedFile();
			if (file==null) return;
			files = new File[] { file };
		}

		handleFiles(files);
	}

	private void handleFiles(final File[] files) {

		final DuplicatesFinder dupFinder = new DuplicatesFinder();

		final ProgressMonitor progress = new ProgressMonitor
			(parent,
			 "Importing TOVA 7 files",
			 "Setting up...",
			 0, files.length);

		progress.setProgress(0);
		// Both delays are zero, so the monitor pops up at once instead of after its default wait.
		progress.setMillisToDecideToPopup(0);
		progress.setMillisToPopup(0);

		// read file in background thread
		Tova7File.useAnticipatoryTime
			(Prefs.getPrefs().getAnticipatoryTime());

		new Thread() {
				public void run() {
					final Runnable done = new Runnable() {
							// Only touched on the event thread, because done always runs through
							// invokeLater; after n files it reaches n, and files.length is the
							// monitor's maximum.
							private int current = 0;
							public void run() {
								progress.setProgress(++current);
							}
						};

					for(final File file: files) {
						// Cancellation is checked only between files, so a file already being read
						// is still finished and saved.
						if (progress.isCanceled())
							break;
						SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									progress.setNote("Reading " +
													 file.getName() + "...");
								}
							});
						handleFile(file, dupFinder);
						SwingUtilities.invokeLater(done);
					}
					// Runs on the background thread, and also after a cancel, so duplicates from
					// files already read are still offered.
					finished(dupFinder);
				}
			}.start();
	}

	@Transactional
	private void handleFile(File file, DuplicatesFinder dupFinder) {

		Session session = TransactionalAspect.getCurrentSession();

		TestInfo test;
		try {
			Tova7File tova7 = new Tova7File(new FileInputStream(file));
			test= tova7.getTestInfo();
		}
		catch(Exception e) {
			// A file that fails to parse only shows a dialog and is skipped, and the loop moves on
			// to the next file.
			new ExceptionDialog(e, "Error importing '"+file.getName()+"'.");
			return;
		}

		SubjectInfo loaded_subject = test.getSubject();
		// Matches stored subjects on the properties not excluded here, so names, group and subject
		// number may differ between candidates.
		List subjects = TransactionalAspect.query
			(SubjectInfo.class,
			 Example.create(loaded_subject)
			 .excludeProperty("firstName")
			 .excludeProperty("middleName")
			 .excludeProperty("lastName")
			 .excludeProperty("group")
			 .excludeProperty("subject")
			 );

		if (!subjects.isEmpty()) {

			// may have already loaded the test... check before
			// saving new subject
			long testDate = test.getDate().getTimeInMillis();

			SUBJ:
			for(Iterator i=subjects.iterator(); i.hasNext(); ) {
				SubjectInfo subject = (SubjectInfo)i.next();

				if (!loaded_subject.getBirthDate()
					.equals(subject.getBirthDate()))
					continue;

				List sessions = TransactionalAspect.query
					(SessionInfo.class,
					 Restrictions.eq("subject", subject));

				for(Iterator j=sessions.iterator(); j.hasNext(); ) {
					SessionInfo t = (SessionInfo)j.next();

					// Dates are compared to the whole second, so 12,345,678 ms and 12,345,999 ms
					// both give 12,345 and count as the same test, which is skipped.
					if ((testDate/1000) ==
						(t.getDate().getTimeInMillis()/1000)) {
						System.err.println("Load: ignoring duplicate test");
						return;
					}

				}
				
			}

			// see if group membership and subj ID number changed
			if (dupFinder.setSubject(test, subjects)) {
				session.save(test);
			}
			// When candidates exist, the loaded subject itself is never saved.
			return;
		}
		else {
			// The subject is saved before the test that refers to it.
			session.save(loaded_subject);

			session.save(test);
		}
	}

	@Transactional
	private void finished(DuplicatesFinder dupFinder) {
		ArrayList dupTests = dupFinder.getTests();
		ArrayList dupSubjects = dupFinder.getSubjects();

		Session session = TransactionalAspect.getCurrentSession();

		if (!dupTests.isEmpty()) {
			ResolveDuplicatesFrame dupsFrame = new ResolveDuplicatesFrame();
			// dupTests and dupSubjects are parallel: entry i of dupSubjects is the list of
			// candidate subjects for test i.
			for(int i=0; i<dupTests.size(); i++) {
				SessionInfo t = (SessionInfo) dupTests.get(i);
				SubjectInfo subject = t.getSubject();
				System.out.println("Imported "+subject.getName());

				ArrayList subjects = (ArrayList) dupSubjects.get(i);
				for(Iterator j=subjects.iterator(); j.hasNext(); ) {
					SubjectInfo s = (SubjectInfo) j.next();
					// Reloads each candidate's state from the database, so the values printed
					// below are the stored ones.
					session.refresh(s);
					System.out.println("  Dup "+s.getName()+" with "+subject.getName());
					if (s.getGroup()!=subject.getGroup())
						System.out.println("  group "+s.getGroup()+" != "+subject.getGroup());
					if (s.getSubject().intValue()!=subject.getSubject().intValue())
						System.out.println("  subject "+s.getSubject()+" != "+subject.getSubject());
				}
			}
			dupsFrame.addProblems(dupTests, dupSubjects);
			dupsFrame.pack();
			dupsFrame.setLocationRelativeTo(null);
			dupsFrame.setVisible(true);
		}
	}
}
