package ui;

import data.SessionInfo;

import db.Rows;

import java.awt.event.ActionEvent;

import javax.swing.ListSelectionModel;

/**
 * Deletes all selected tests; prompting the user for confirmation
 * of each deletion.
 */
public class DeleteSessionAction extends SelectionAction<SessionInfo> {

    public DeleteSessionAction(String label, ListSelectionModel selection, Rows<? extends SessionInfo> model) {
        super(label, selection, model);
    }

    public void actionPerformed(ActionEvent e) {
        // Each selected session gets its own prompt. Cancelling one skips only that session, and
        // the loop goes on to the next.
        for (SessionInfo session : getSelections())
            DeleteTestInfo.confirm(session);
    }
}
