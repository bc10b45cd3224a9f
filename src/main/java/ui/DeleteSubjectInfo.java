package ui;

import data.SessionInfo;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Provides a convenient means of deleting a Subject.
 */
public class DeleteSubjectInfo {

    /**
     * Prompts the user to confirm deletion of the subject.
     * @param subject the subject to be deleted
     * @return <code>true</code> if the user confirmed and the subject was deleted
     */
    public static boolean confirm(SubjectInfo subject) {
        // Closing the dialog returns CLOSED_OPTION, which is treated as a cancel just like Cancel.
        int result = JOptionPane.showConfirmDialog(null,
                "Are you sure you want to delete "
                        + subject.getName() + " and all their test data?",
                "Delete Subject",
                JOptionPane.OK_CANCEL_OPTION);
        if (result != JOptionPane.OK_OPTION)
            return false;
        deleteSubject(subject);
        return true;
    }

    /**
     * Performs the deletion.
     */
    @Transactional
    private static void deleteSubject(SubjectInfo subject) {
        Session session = TransactionalAspect.getCurrentSession();
        // UPGRADE locks the subject row for the rest of the transaction while its sessions are
        // removed.
        session.lock(subject, LockMode.UPGRADE);
        // Sessions are deleted before the subject so no stored session is left referring to a
        // deleted subject.
        List sessions = TransactionalAspect.query(SessionInfo.class, 
        		Restrictions.eq("subject", subject));
        // delete sessions associated with the subject:        
        for(Iterator i = sessions.iterator(); i.hasNext();){
        	SessionInfo s = (SessionInfo)i.next();
        	session.delete(s);
        }
        // delete subject: 
        session.delete(subject);
    }
}
