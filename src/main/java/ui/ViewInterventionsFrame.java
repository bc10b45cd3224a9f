/*
 * Shows the texts of the "ui/interventions" resource bundle in a five-column table whose first
 * column is an editable checkbox. loadInterventionsSet fills data with five parallel Vectors, one
 * per column, so a row is the same index in every Vector. The inner table model reads those
 * Vectors directly, which is why the constructor loads them before it creates the JTable. Keys are
 * turned into rows only when their second character is 'H' or 'S'.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class ViewInterventionsFrame extends JFrame {

	Object[] data;
	String[] columnNames = { "", "ID", "Type", "Title", "Text" };
	
	private void loadInterventionsSet() {
		ResourceBundle res = ResourceBundle.getBundle("ui/interventions");

		data = new Object[5];
		for (int i = 0; i < data.length; i++)
			data[i] = new Vector<Object>();

        Enumeration e = res.getKeys();
        while(e.hasMoreElements()) {
        	String key = e.nextElement().toString();
        	String type = "Nothing";
        	// The second character picks the type; for example, a key whose second character is
        	// 'S' becomes "School". Any other key is skipped before any Vector is touched, so all
        	// five columns keep the same length.
        	switch(key.charAt(1)) {
        	case 'H':
        		type = "Home";
        		break;
        	case 'S':
        		type = "School";
        		break;
        	default:
        		continue;
        	}
        	
        	((Vector)data[0]).add(Boolean.FALSE);
        	((Vector)data[1]).add(key);
        	((Vector)data[2]).add(type);
        	String title = "";
        	// Index 16 (the 17th character) selects the title: 'A' to 'E' looks up "cIntervTitle"
        	// plus that letter, a shorter key gets "Not", and any other letter gets "None".
        	if(key.length() < 17) {
        		title = "Not";
        	} else {
        		String titleChar = key.substring(16,17);
        		if(titleChar.charAt(0) >= 'A' && titleChar.charAt(0) <='E')
        			title = res.getString("cIntervTitle".concat(titleChar));
        		else
        			title = "None";
        	}
        	((Vector)data[3]).add(title);
        	((Vector)data[4]).add(res.getString(key));
        }
	}
	
	public ViewInterventionsFrame() {
		super("Interventions");
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(1200, 500));
		
		loadInterventionsSet();
		
		JTable table = new JTable(new InterventionsTableModel());
		TableColumn column = null;
	    // The loop runs over five columns, matching the length of columnNames; these widths are
	    // only preferred sizes.
	    for (int i = 0; i < 5; i++) {
	        column = table.getColumnModel().getColumn(i);
	        switch (i) {
	        case 0:
	            column.setPreferredWidth(15);
	            break;
	        case 1:
	            column.setPreferredWidth(300);
	            break;
	        case 2:
	        	column.setPreferredWidth(100);
	        	break;
	        case 3:
	            column.setPreferredWidth(1000);
	            break;
	        case 4:
	            column.setPreferredWidth(2000);
	            break;
	        default:
	            break;
	        }
	    }
		JScrollPane scrollpane = new JScrollPane(table);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(new JButton(new DisposeAction(this, "OK")));
		buttonPanel.add(new JButton(new DisposeAction(this, "Cancel")));
		buttonPanel.add(new JButton("Print"));
		
		this.add(buttonPanel, BorderLayout.NORTH);
		this.add(scrollpane, BorderLayout.CENTER);
		
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
	class InterventionsTableModel extends AbstractTableModel {
		public int getColumnCount() { return columnNames.length; }
		public int getRowCount() { return ((Vector)data[0]).size(); }
		public String getColumnName(int col) { return columnNames[col]; }
		public Object getValueAt(int row, int col) { return ((Vector)data[col]).get(row); }
		/**
		 * This uses the class of row 0, so the Boolean column renders as a checkbox; with no rows,
		 * get(0) throws.
		 */
		public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
		public void setValueAt(Object value, int row, int col) {
			// Only the checkbox column stores edits, which matches isCellEditable.
			if(col == 0)
				((Vector)data[col]).set(row, value);
		}
		public boolean isCellEditable(int row, int col) {
			if(col == 0)
				return true;
			else
				return false;
		}
	}
}
