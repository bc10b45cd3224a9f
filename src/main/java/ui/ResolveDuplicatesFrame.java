/*
 * Walks the user through a list of imported sessions one at a time and records, for each, which
 * existing subject it belongs to or that it belongs to none. addProblems must run before pack,
 * because pack reads the session count, builds the navigation buttons and shows the first session.
 * Each showTest rebuilds both panels from the shared lists tests, problems and solutions, which
 * are parallel by index. nextProblem and previousProblem store the current radio choice into
 * solutions before moving. On the last session, save writes every session in one transaction and
 * the window closes.
 */
package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.hibernate.Session;

public class ResolveDuplicatesFrame extends JFrame {

    /**
     * Shared formatter for the imported subject's birth date, using the default locale's date
     * style.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance();

    JPanel imported;
    Box existing;
    /**
     * Holds the radio buttons for the existing subjects shown, in the same order as
     * problems.get(shown), so a button's index is also its subject's index.
     */
    ArrayList<JRadioButton> existingButtons = new ArrayList<JRadioButton>();
    /**
     * Kept outside existingButtons, so selecting it makes getSelectedSubject return null, which
     * means a new subject.
     */
    JRadioButton none = new JRadioButton("None of the above");
    JPanel buttons;
    JLabel progress;
    JButton back;
    JButton next;

    /**
     * Index of the session on screen; -1 means nothing has been shown yet, and pack checks that to
     * build its buttons only once.
     */
    int shown = -1;

    ArrayList<SessionInfo> tests;
    ArrayList<ArrayList<SubjectInfo>> problems;
    /**
     * One entry per session: the chosen existing subject, or null to keep the imported subject as
     * a new one.
     */
    ArrayList<SubjectInfo> solutions;

    public ResolveDuplicatesFrame() {
        super("Resolve Duplicates");

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        JPanel top = new JPanel(new BorderLayout());
        top.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
        top.add(new JLabel("Is the imported subject:"), BorderLayout.NORTH);
        imported = new JPanel();
        top.add(imported, BorderLayout.WEST);

        JPanel middle = new JPanel(new BorderLayout());
        middle.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
        middle.add(new JLabel("the same as the existing subject:"), BorderLayout.NORTH);
        existing = Box.createVerticalBox();
        middle.add(existing, BorderLayout.WEST);
        middle.add(
            new JCheckBox(
                "<html>"+
                "Use imported subject information<br>"+
                "instead of existing subject information"
            ),
            BorderLayout.SOUTH
        );

        buttons = new JPanel();

        add(top, BorderLayout.NORTH);
        add(middle, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }


    /**
     * Every solution starts as null, so each session opens with "None of the above" selected until
     * the user picks a subject.
     */
    public void addProblems(
        ArrayList<SessionInfo> t,
        ArrayList<ArrayList<SubjectInfo>> s
    ) {
        tests = t;
        problems = s;
        solutions = new ArrayList<SubjectInfo>();
        for (int i=0; i<tests.size(); i++)
            solutions.add(null);
    }


    public void showTest(int i) {
        // Skips the rebuild when that session is already on screen, and ignores an index past the
        // end.
        if (i == shown)
            return;
        if (i >= tests.size())
            return;
        shown = i;

        // progress and back exist only when there is more than one session, hence the null checks;
        // next is always created by pack first. With 3 sessions and i=2 the label reads "3/3",
        // Back is enabled and Next reads "Done".
        if (progress != null)
            progress.setText((i+1)+"/"+tests.size());
        if (back != null)
            back.setEnabled(i > 0);
        if (i == tests.size()-1)
            next.setText("Done");
        else
            next.setText("Next>>");

        SessionInfo t = tests.get(i);
        SubjectInfo subject = t.getSubject();

        // Show imported test subject
        imported.removeAll();
        imported.add(new JLabel(subject.getName()));
        imported.add(
            new JLabel(dateFormat.format(subject.getBirthDate().getTime()))
        );
        imported.add(new JLabel(subject.isMale()?"Male":"Female"));
        imported.add(new JLabel(Integer.toString(subject.getSubject())));
        imported.add(new JButton("Details"));

        // Show existing subject
        ButtonGroup group = new ButtonGroup();
        ArrayList<SubjectInfo> subjects = problems.get(i);
        SubjectInfo solution = solutions.get(i);
        existing.removeAll();
        existingButtons.clear();
        for (SubjectInfo s : subjects) {
            JPanel subj = new JPanel();
            JRadioButton radio = new JRadioButton(s.getName());
            group.add(radio);
            existingButtons.add(radio);
            subj.add(radio);
            // Selection is restored by object identity, so going back shows the choice that was
            // stored earlier.
            if (s == solution)
                radio.setSelected(true);
            subj.add(new JLabel(Integer.toString(s.getSubject())));
            subj.add(new JButton("Details"));
            existing.add(subj);
        }
        {
            JPanel subj = new JPanel();
            // The same "None" button is put into each fresh group, so it stays exclusive with the
            // new radios.
            group.add(none);
            subj.add(none);
            if (solution == null)
                none.setSelected(true);
            existing.add(subj);
        }
        validate();
        repaint();
    }


    public SubjectInfo getSelectedSubject() {
        for (int i=0; i<existingButtons.size(); i++) {
            // Maps the selected radio back to its subject by position; no match means "None" is
            // selected.
            if (existingButtons.get(i).isSelected())
                return problems.get(shown).get(i);
        }
        return null;
    }

    public void nextProblem() {
        // Stores the choice before leaving, so coming back to this session with Back restores it.
        solutions.set(shown, getSelectedSubject());
        if (shown == tests.size()-1) {
            save();
            dispose();
        } else {
            showTest(shown+1);
        }
    }

    public void previousProblem() {
        solutions.set(shown, getSelectedSubject());
        if (shown > 0)
            showTest(shown-1);
    }


    @Transactional
    public void save() {
        Session session = TransactionalAspect.getCurrentSession();

        for (int i=0; i<tests.size(); i++) {
            SessionInfo test = tests.get(i);
            SubjectInfo subject = solutions.get(i);
            // With no match, the imported subject is saved too; otherwise the session is moved
            // onto the chosen existing subject before it is saved.
            if (subject == null) {
                session.save(test.getSubject());
            } else {
                test.setSubject(subject);
            }
            session.save(test);
        }
    }


    @Override
    public void pack() {
        // The first pack adds Back and the counter only for more than one session, then Next and
        // Cancel, and shows session 0 before sizing the window.
        if (shown == -1) {
            if (tests.size() > 1) {
                progress = new JLabel();
                buttons.add(progress);
                back = new JButton(
                    new AbstractAction("<<Back") {
                        public void actionPerformed(ActionEvent e) {
                            previousProblem();
                        }
                    }
                );
                buttons.add(back);
            }
            next = new JButton(
                new AbstractAction("Next>>") {
                    public void actionPerformed(ActionEvent e) {
                        nextProblem();
                    }
                }
            );
            buttons.add(next);
            buttons.add(
                new JButton(
                    new DisposeAction(this, "Cancel")
                )
            );

            showTest(0);
        }
        super.pack();
    }
}
