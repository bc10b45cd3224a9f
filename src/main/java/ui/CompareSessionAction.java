/*
 * Opens a new comparison frame for the tests selected in the list on each trigger; the label,
 * selection model and row model are handed to the superclass.
 */
package ui;

import data.TestInfo;

import db.Rows;

import java.awt.event.ActionEvent;

import javax.swing.ListSelectionModel;

/**
 * Event handler for user action to compare selected tests.
 */
public class CompareSessionAction extends SelectionAction<TestInfo> {

    public CompareSessionAction(String label, ListSelectionModel selection, Rows<TestInfo> model) {
        super(label, selection, model);
    }

    public void actionPerformed(ActionEvent e) {
        new CompareSessionsFrame(getSelections());
    }
}
