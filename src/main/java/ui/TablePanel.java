/*
 * Static helpers for panels built around tables. One builds a TableColumn tied to a model index
 * with a header label and renderer. One binds both Backspace and Delete to a single action. One
 * wraps a table in a scroll pane under an enlarged heading, with a button panel on its right. The
 * class itself is only a JPanel that takes a layout.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Utility methods for assembling tables.
 */
public class TablePanel extends JPanel {

	/**
	 * The index is the model column this column shows; the label becomes the header text.
	 */
	protected static TableColumn column(int index, String label,
			TableCellRenderer cellRenderer) {

		TableColumn column = new TableColumn(index);
		column.setHeaderValue(label);
		column.setCellRenderer(cellRenderer);
		return column;
	}

	protected static void addDeleteHandler(JComponent table, Action deleteAction) {
		final String DELETE = "delete";
		// getInputMap() with no argument returns the WHEN_FOCUSED map, so the keys trigger the
		// action only while this component has focus.
		InputMap inMap = table.getInputMap();
		inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DELETE);
		inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE);
		// Both keystrokes map to the same action-map key, so one Action handles either key.
		table.getActionMap().put(DELETE, deleteAction);
	}

	protected static Component makeTablePanel(String heading, JPanel buttons,
			JTable table) {
		JPanel tablePanel = new JPanel(new BorderLayout());
		JPanel labelPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(heading, SwingConstants.LEFT);
		Font font = label.getFont();
		// Enlarges the heading to 1.5 times the label's default size, for example 12pt becomes
		// 18pt.
		label.setFont(font.deriveFont(font.getSize2D() * 1.5f));
		// With no constraint the label goes to the BorderLayout centre, so it takes the remaining
		// width and the buttons sit against the east edge.
		labelPanel.add(label);
		labelPanel.add(buttons, BorderLayout.EAST);
		tablePanel.add(labelPanel, BorderLayout.NORTH);
		table.setColumnSelectionAllowed(false);
		// Column dragging is turned off, so header positions stay in the order the columns were
		// added.
		table.getTableHeader().setReorderingAllowed(false);
		JScrollPane scrollPane = new JScrollPane(table);
		tablePanel.add(scrollPane);
		return tablePanel;
	}

	public TablePanel(LayoutManager layout) {
		super(layout);
	}
}
