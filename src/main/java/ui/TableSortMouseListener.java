/*
 * Sorts a SortableTableModel by whichever header column is clicked; the constructor attaches the
 * listener to the header itself, so creating one is all that is needed.
 */
package ui;

import db.SortableTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableSortMouseListener extends MouseAdapter {
	private final JTableHeader header;
	private final SortableTableModel model;

	public TableSortMouseListener(JTableHeader header, SortableTableModel model) {
		this.header = header;
		this.model = model;
		header.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent ev) {
		// columnAtPoint gives a view position; the column's model index is what gets passed to
		// sort, so the right data column is used even if view and model order differ.
		int locationIndex = header.columnAtPoint(ev.getPoint());
		TableColumnModel columnModel = header.getColumnModel();
		TableColumn column = columnModel.getColumn(locationIndex);
		int columnIndex = column.getModelIndex();
		model.sort(columnIndex);
	}
}
