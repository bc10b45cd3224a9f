/*
 * Shows a list of medications in a read-only table whose model wraps the given list directly. Add
 * and remove therefore change the caller's list. Add opens NewMedication with the model, and
 * Remove deletes the selected row. The Remove button is enabled only while a row is selected.
 */
package ui;

import data.Medication;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class MedicationPanel extends JPanel {
	/**
	 * The column order must match the switch cases in getColumnClass and getValueAt.
	 */
	protected static final String[] columnNames = { "Medication", "Dose (mg)", "Interval (hrs)", "Challenge" };
	
	JTable medsTable;
	
	class MedicationTableModel extends AbstractTableModel {
		private List<Medication> meds;

		public MedicationTableModel(List<Medication> meds) {
			this.meds = meds;
		}
		
		/**
		 * The Double and Boolean classes let JTable use its number and checkbox renderers.
		 */
		public Class<?> getColumnClass(int c) {
			switch(c) {
			case 0: return String.class; 
			case 1: return Double.class; 
			case 2: return Double.class;
			case 3: return Boolean.class;
			}
			
			return null;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}
		
		public int getColumnCount() { 
			return columnNames.length; 
		}
		
		public int getRowCount() { 
			return meds.size(); 
		}
		
		
		public Object getValueAt(int row, int col) {
			Medication m = meds.get(row);
			
			switch(col) {
			case 0: return m.getName(); 
			case 1: return m.getDosage(); 
			case 2: return m.getInterval();
			case 3: return m.isChallenge();
			}
			
			return null;
		}
		
		public void add(Medication m) {
			meds.add(m);
			// JTable treats this as a full data change, so all rows are read again and the
			// selection is cleared.
			fireTableDataChanged();
		}
		
		public void remove(int row) {
			meds.remove(row);
			fireTableDataChanged();
		}
	}
	
	public MedicationPanel(List<Medication> meds) {
		super(new BorderLayout(6,6));
		
		final MedicationTableModel medsModel = new MedicationTableModel(meds);

		medsTable = new JTable(medsModel);

		// Resize the table to the number of provided medications
		Dimension dim = medsTable.getPreferredScrollableViewportSize();
		// The height is the row height times max(count + 1, 5): 2 medications give 5 rows, and 7
		// give 8.
		dim.height = medsTable.getRowHeight() * Math.max(meds.size() + 1, 5);
		medsTable.setPreferredScrollableViewportSize(dim);
		
		// Allow only selection of single rows
		medsTable.setColumnSelectionAllowed(false);
		medsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		medsTable.getTableHeader().setReorderingAllowed(false);

		// Layout the table in a scroll frame
		add(new JScrollPane(medsTable), BorderLayout.CENTER);
		
		// Buttons to add and remove medications
		JPanel buttons = new JPanel();
		
		JButton addMed = new JButton(new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
				new NewMedication(medsModel);
			}
		});

		JButton removeMed = new JButton(new AbstractAction("Remove") {
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 when nothing is selected, so the button does nothing
				// then.
				int row = medsTable.getSelectedRow();
				if(row >= 0)
					medsModel.remove(row);
			}
		});

		buttons.add(addMed);
		buttons.add(removeMed);
		
		// Enable remove only while a row is selected
		medsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			{ valueChanged(null); }
			
			// The listener's initializer calls this once, with a null event that is not used, so
			// the button starts disabled when no row is selected.
			public void valueChanged(ListSelectionEvent e) {
				int row = medsTable.getSelectedRow();
				removeMed.setEnabled(row >= 0);
			}
		});
		
		add(buttons, BorderLayout.SOUTH);
	}
}
