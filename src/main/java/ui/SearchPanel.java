/*
 * Builds the subject list: a search box above a single-selection table of subjects, with a combo
 * that picks which columns show, plus New and Delete buttons. Three column models, one per
 * SubjectShow view, are built once and swapped into the table whenever the subjectUI preference
 * changes, and the combo writes that same preference. Selecting a row pushes the subject into the
 * shared subjectSelection model and disables Save and Revert through SubjectChange. Pressing Enter
 * in the search box hands the text to SubjectTableModel as its filter.
 */
package ui;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import data.Prefs;
import data.Prefs.SubjectShow;
import data.SubjectInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SearchPanel extends TablePanel {
	/**
	 * Indexed by SubjectShow ordinal, so SubjectShow must have no more than three constants; each
	 * view's model holds only the columns added for that view below.
	 */
	private static final TableColumnModel[] subjectColumnModels = new TableColumnModel[3];
	static {
		for (int i = 0; i < subjectColumnModels.length; i++)
			subjectColumnModels[i] = new DefaultTableColumnModel();

		// Model indices follow SubjectTableModel's column order: 0 subject, 1 to 3 last, first and
		// middle name, 4 birth date, 5 male. Subject ID appears in the ID and NAME_ID views, and
		// the three name columns appear in NAME and NAME_ID.
		addSubjectColumn(
				0,
				"Subject ID",
				null,
				SubjectShow.ID,
				SubjectShow.NAME_ID);
		addSubjectColumn(
				1,
				"Last",
				null,
				SubjectShow.NAME,
				SubjectShow.NAME_ID);
		addSubjectColumn(
				2,
				"First",
				null,
				SubjectShow.NAME,
				SubjectShow.NAME_ID);
		addSubjectColumn(
				3,
				"Middle",
				null,
				SubjectShow.NAME,
				SubjectShow.NAME_ID);
		addSubjectColumn(
				4,
				"Birthdate",
				new DateRenderer(DateFormat.getDateInstance(DateFormat.SHORT)),
				SubjectShow.ID,
				SubjectShow.NAME,
				SubjectShow.NAME_ID);
		// Reads the same model column 4 as Birthdate; AgeRenderer shows that value as an age
		// instead of a date.
		addSubjectColumn(4, "Age", new AgeRenderer(), SubjectShow.ID, SubjectShow.NAME, SubjectShow.NAME_ID);
		addSubjectColumn(
				5,
				"Gender",
				new BooleanRenderer("Male", "Female"),
				SubjectShow.ID,
				SubjectShow.NAME,
				SubjectShow.NAME_ID);
	}

	/**
	 * Creates one TableColumn and adds that same instance to the column model of each listed view.
	 */
	private static void addSubjectColumn(final int modelIndex, final String name, final TableCellRenderer renderer, final SubjectShow... views) {
		final TableColumn column = TablePanel.column(modelIndex, name, renderer);
		for (final SubjectShow view : views)
			subjectColumnModels[view.ordinal()].addColumn(column);
	}

	public SearchPanel(final ValueModel subjectSelection, final SubjectChange subjectChange) {
		super(new BorderLayout());

		// ------------------------------------Subjects
		// Panel
		final SubjectTableModel subjectTableModel = new SubjectTableModel();
		final Prefs prefs = Prefs.getPrefs();

		// Starts with the columns of the view currently stored in the preferences.
		final JTable subjects = new JTable(subjectTableModel, subjectColumnModels[prefs.getSubjectUI().ordinal()]);
		prefs.addPropertyChangeListener("subjectUI", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				subjects.setColumnModel(subjectColumnModels[prefs.getSubjectUI().ordinal()]);
			};
		});
		new TableSortMouseListener(subjects.getTableHeader(), subjectTableModel);

		final ListSelectionModel selectionModel = subjects.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				// The minimum index is -1 when nothing is selected, which publishes null as the
				// selection.
				final int row = selectionModel.getMinSelectionIndex();
				subjectSelection.setValue(row < 0 ? null : subjectTableModel.getRow(row));
				// Switching subjects drops the pending edit state, so Save and Revert start
				// disabled for the newly chosen subject.
				subjectChange.disable();
			}
		});

		final Action newSubjectAction = new AbstractAction("New") {
			public void actionPerformed(final ActionEvent e) {
				subjects.clearSelection();
				// a fresh subject even when none was selected
				((AbstractValueModel) subjectSelection).fireValueChange(null, null);
				subjectChange.disable();
			}
		};

		final Action deleteSubjectAction = new AbstractAction("Delete") {
			public void actionPerformed(final ActionEvent e) {
				final SubjectInfo subject = (SubjectInfo) subjectSelection.getValue();
				// Works on the value in subjectSelection rather than on the table row, and does
				// nothing when no subject is selected.
				if (subject != null)
					DeleteSubjectInfo.confirm(subject);
			}
		};
		addDeleteHandler(subjects, deleteSubjectAction);

		final JPanel subjectsButtons = new JPanel();
		subjectsButtons.add(new JLabel("Show in subject list: "));
		// Combo order differs from ordinal order; the index into subjectColumnModels comes from
		// the chosen constant, not from its position in this array.
		final SubjectShow[] formats = { SubjectShow.NAME, SubjectShow.ID, SubjectShow.NAME_ID, };
		// Binds the combo to the subjectUI preference, so choosing an entry fires the listener
		// above and swaps the table's columns.
		final ValueModel privacyModel = new PropertyAdapter<Prefs>(Prefs.getPrefs(), "subjectUI");
		final JComboBox combo = BasicComponentFactory.createComboBox(new SelectionInList(formats, privacyModel));
		subjectsButtons.add(combo);
		subjectsButtons.add(new JButton(newSubjectAction));
		subjectsButtons.add(new JButton(deleteSubjectAction));
		subjectSelection.addValueChangeListener(new PropertyChangeListener() {
			{
				// Runs once at construction so Delete starts enabled or disabled to match the
				// current selection; the event argument is never read.
				propertyChange(null);
			}

			public void propertyChange(final PropertyChangeEvent event) {
				final boolean hasSelection = subjectSelection.getValue() != null;
				deleteSubjectAction.setEnabled(hasSelection);
			}
		});

		final JPanel search = new JPanel(new BorderLayout());
		search.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		search.add(new JLabel("Search: "), BorderLayout.WEST);

		final JTextField searchBox = new JTextField();
		search.add(searchBox, BorderLayout.CENTER);
		searchBox.setAction(new AbstractAction() {
			public void actionPerformed(final ActionEvent e) {
				// Filtering runs only when the field fires its action, normally on Enter, not on
				// every keystroke.
				subjectTableModel.setSearchTerm(searchBox.getText());
			}
		});

		add(search, BorderLayout.NORTH);
		add(makeTablePanel("Subjects", subjectsButtons, subjects));
	}
}
