/*
 * Base for actions that work on the selected rows of a table, pairing the table's selection model
 * with the Rows model that supplies the row objects.
 */
package ui;

import db.Rows;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

public abstract class SelectionAction<T> extends AbstractAction {
	private final ListSelectionModel selection;
	private final Rows<? extends T> model;

	public SelectionAction(final String label, final ListSelectionModel selection, final Rows<? extends T> model) {
		super(label);
		this.selection = selection;
		this.model = model;
	}

	protected List<T> getSelections() {
		final List<T> selections = new ArrayList<T>();

		final int min = selection.getMinSelectionIndex();
		final int max = selection.getMaxSelectionIndex();
		// Scans from the lowest to the highest selected index and keeps only the selected ones, so
		// selecting rows 1 and 3 yields those two rows in order. With nothing selected, both
		// bounds are -1 and the result is empty.
		for (int i=min; i<=max; i++) {
			if (selection.isSelectedIndex(i))
				selections.add(model.getRow(i));
		}
		return selections;
	}
}
