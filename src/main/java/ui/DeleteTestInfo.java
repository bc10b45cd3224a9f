package ui;

import data.SessionInfo;

import db.Transactional;
import db.TransactionalAspect;

import javax.swing.JOptionPane;

import org.hibernate.Session;

/**
 * Provides a convenient means of deleting a TestInfo after the user
 * has confirmed the deletion.
 */
public class DeleteTestInfo {

    /**
     * Prompts the user to confirm deletion of the session.
     * @param test the session to be deleted
     * @return <code>true</code> if the user confirmed and the session was deleted
     */
    public static boolean confirm (SessionInfo test) {
        // getSubject() and getDate() must be non-null, or building the message throws before any
        // dialog appears. The date is shown in the Date's default text form.
        int result = JOptionPane.showConfirmDialog(null,
                "Are you sure you want to delete "
                	+ test.getSubject().getName()
                    + "'s test from "
                    + test.getDate().getTime(),
                "Delete Test",
                JOptionPane.OK_CANCEL_OPTION);
        // Any answer other than OK, including closing the dialog, leaves the session untouched.
        if (result != JOptionPane.OK_OPTION)
            return false;
        deleteTest(test);
        return true;
    }

    /**
     * Performs the deletion.
     */
    @Transactional
    private static void deleteTest(SessionInfo test) {
        Session session = TransactionalAspect.getCurrentSession();
        session.delete(test);        
    }
}
