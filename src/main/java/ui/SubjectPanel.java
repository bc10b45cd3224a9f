/*
 * Builds an editor for the selected subject above a table of that subject's test sessions. Fields
 * are bound through a PresentationModel whose buffered models hold edits until Save commits them
 * to the bean and stores it through Hibernate, or until Revert or a new selection discards them.
 * Custom fields are loaded from the database on a background thread and then added on the event
 * thread, sharing the same trigger channel. SubjectChange watches the fields and the buffering
 * state to enable Save and Revert.
 */
package ui;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.ValueModel;

import data.FieldDef;
import data.SubjectInfo;

import db.Transactional;
import db.TransactionalAspect;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class SubjectPanel extends TablePanel {
    /**
     * Assigned only near the end of the constructor. The custom-field runnable posted with
     * invokeLater also reads it, so that runnable relies on running after construction has
     * finished.
     */
    private final SubjectChange change;

    /**
     * Model column 1 is rendered three ways, as date, time and age. The age is computed against
     * the birth date held in the given value model.
     */
    private static TableColumnModel makeSessionColumnModel(final ValueModel birthDate) {
        final TableColumnModel model = new DefaultTableColumnModel();
        model.addColumn(TablePanel.column(0, "Type", new EnumRenderer("Auditory", "Visual")));
        model.addColumn(TablePanel.column(1, "Date", new DateRenderer(DateFormat.getDateInstance(DateFormat.SHORT))));
        model.addColumn(TablePanel.column(1, "Time", new DateRenderer(DateFormat.getTimeInstance(DateFormat.SHORT))));
        model.addColumn(TablePanel.column(1, "Age", new AgeRenderer(birthDate)));
        model.addColumn(TablePanel.column(2, "Tester", null));
        return model;
    }

    public SubjectPanel(ValueModel subjectSelection, final SubjectsFrame subjectsFrame) {
        super(new BorderLayout());

        // ------------------------------------Subject Editor
        // Panel
        JPanel subjectEditor = new JPanel(new BorderLayout());

        final PresentationModel subjectModel = new PresentationModel(new NewSubjectModel(subjectSelection));
        subjectSelection.addValueChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent pce) {
                    // Flushing discards buffered edits, so the fields show the newly selected
                    // subject's stored values instead of leftovers from the previous one.
                    subjectModel.triggerFlush();
            }
        });

        // Shared with the custom-field buffers so that one commit or flush also applies to them.
        final ValueModel trigger = subjectModel.getTriggerChannel();
        final ValueModel customFieldsModel = subjectModel.getModel("customFields");

        final JPanel fields = new LabelledPanel();
        // Field definitions are queried off the event thread, and the components are then created
        // on the event thread through invokeLater.
        new Thread() {
            @Override
            public void run() {
                final FieldDef[] customFields = getFields();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (final FieldDef customField : customFields) {
                            // One value model per field definition, reading and writing that
                            // field's entry in the subject's customFields.
                            final ValueModel model = new MapValueAdapter(customFieldsModel, customField);
                            final BufferedValueModel buffer = new BufferedValueModel(model, trigger);
                            fields.add(customField + ":", BasicComponentFactory.createTextField(buffer, false));
                            // Any buffered change to a custom field enables Save and Revert.
                            buffer.addPropertyChangeListener(change);
                        }
                        // Lays the frame out again so fields added after construction become
                        // visible.
                        subjectsFrame.validate();
                    }
                });
            }
        }.start();

        final NumberFormat nf = NumberFormat.getInstance();
        // With grouping off, a subject number of 1234 shows as 1234 rather than 1,234.
        nf.setGroupingUsed(false);
        final JFormattedTextField id = BasicComponentFactory.createIntegerField(subjectModel.getBufferedModel("subject"), nf);
        fields.add("Subject Id:", id);
        fields.add("Name:", BasicComponentFactory.createTextField(subjectModel.getBufferedModel("name"), false));

        final Container dob = Box.createHorizontalBox();
        final ValueModel birthDateModel = subjectModel.getBufferedModel("birthDate");
        // The date field and the age label both read the buffered birth date, so the age follows
        // an unsaved edit.
        final JTextField birthField = BasicComponentFactory.createDateField(new CalendarConverter(birthDateModel));
        dob.add(birthField);
        dob.add(BasicComponentFactory.createLabel(new AgeConverter(birthDateModel)));
        fields.add("Birthdate:", dob);

        final JPanel g = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Both radio buttons share one model; selecting one writes TRUE or FALSE to the buffered
        // male property.
        final ValueModel genderModel = subjectModel.getBufferedModel("male");
        g.add(BasicComponentFactory.createRadioButton(genderModel, Boolean.TRUE, "Male"));
        g.add(BasicComponentFactory.createRadioButton(genderModel, Boolean.FALSE, "Female"));
        fields.add("Gender:", g);

        subjectEditor.add(fields, BorderLayout.CENTER);

        final Box subjectButtonBox = Box.createVerticalBox();
        final Action saveAction = new AbstractAction("Save") {
            // Marked @Transactional and uses the session from
            // TransactionalAspect.getCurrentSession.
            @Transactional
            public void actionPerformed(final ActionEvent event) {
                // Commits the buffers into the bean before validation. If validate rejects it, the
                // bean keeps the committed values, nothing is saved, and Save and Revert stay
                // enabled.
                subjectModel.triggerCommit();
                final Session session = TransactionalAspect.getCurrentSession();
                final SubjectInfo bean = (SubjectInfo) subjectModel.getBean();
                if (validate(bean, subjectsFrame)) {
                    // A subject without a number gets one more than the current maximum, for
                    // example 42 when the highest is 41, or 1 when no subject has a number yet.
                    if (bean.getSubject() == null) {
                        final Integer maxSubject = (Integer) session.createQuery("select max(o.subject) from data.SubjectInfo o").uniqueResult();
                        if (maxSubject == null)
                            bean.setSubject(1);
                        else
                            bean.setSubject(maxSubject.intValue() + 1);
                    }

                    // Inserts a new subject or updates an existing one in the same call.
                    session.saveOrUpdate(bean);
                    change.disable();
                }
            }
        };
        final Action revertAction = new AbstractAction("Revert") {
            public void actionPerformed(final ActionEvent ev) {
                // Discards all buffered edits, including custom fields, and restores the bean's
                // values.
                subjectModel.triggerFlush();
                change.disable();
            }
        };
        subjectButtonBox.add(new JButton(saveAction));
        subjectButtonBox.add(new JButton(revertAction));
        subjectEditor.add(subjectButtonBox, BorderLayout.EAST);
        add(subjectEditor, BorderLayout.NORTH);

        // ------------------------------------Sessions Panel
        final TestTableModel testModel = new TestTableModel(subjectSelection);

        // Uses the unbuffered birth date, so session ages follow the saved birth date rather than
        // one being edited.
        final JTable tests = new JTable(testModel, makeSessionColumnModel(subjectModel.getModel("birthDate")));
        final NewTestAction newTest = new NewTestAction("New", subjectModel.getBeanChannel());
        final ViewSessionAction viewSession = new ViewSessionAction("Show", tests.getSelectionModel(), testModel);
        final CompareSessionAction compare = new CompareSessionAction("Compare", tests.getSelectionModel(), testModel);
        final Action save = new AbstractAction("Export") {
            public void actionPerformed(final ActionEvent e) {
                // getSelectedRow gives the lowest selected row, so with several rows selected only
                // the first is exported.
                new ExportFrame(testModel.getRow(tests.getSelectedRow()));
            }
        };
        final DeleteSessionAction deleteSessionAction = new DeleteSessionAction("Delete", tests.getSelectionModel(), testModel);
        addDeleteHandler(tests, deleteSessionAction);

        final JPanel sessionsButtons = new JPanel();
        sessionsButtons.add(new JButton(newTest));
        sessionsButtons.add(new JButton(viewSession));
        sessionsButtons.add(new JButton(compare));
        sessionsButtons.add(new JButton(save));
        sessionsButtons.add(new JButton(deleteSessionAction));
        add(makeTablePanel("Sessions", sessionsButtons, tests));

        // A double-click runs the same action as the Show button.
        tests.addMouseListener(new DoubleClickAdapter(viewSession));
        tests.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            {
                // Runs once at construction so every session button starts disabled or enabled to
                // match the current selection.
                valueChanged(null);
            }

            public void valueChanged(final ListSelectionEvent e) {
                // Compare needs at least two selected sessions; Show, Export and Delete need at
                // least one.
                final int numSelected = tests.getSelectedRowCount();
                viewSession.setEnabled(numSelected > 0);
                compare.setEnabled(numSelected > 1);
                save.setEnabled(numSelected > 0);
                deleteSessionAction.setEnabled(numSelected > 0);
            }
        });

        change = new SubjectChange(saveAction, revertAction);
        // Typing in the subject id or birth date field enables Save immediately. The buffering
        // property covers changes to any buffered value.
        id.getDocument().addDocumentListener(change);
        birthField.getDocument().addDocumentListener(change);
        subjectModel.addPropertyChangeListener("buffering", change);

        // Starts with Save and Revert disabled until an edit is seen.
        change.disable();
    }

    public SubjectChange getSubjectChange() {
        return change;
    }

    @SuppressWarnings("unchecked")
    private boolean validate(final SubjectInfo subject, final SubjectsFrame subjectsFrame) {
        if (subject.getBirthDate() == null) {
            JOptionPane.showMessageDialog(subjectsFrame, "Please fill in the birth date.");
            return false;
        }

        List<SubjectInfo> matching = TransactionalAspect.query(
                SubjectInfo.class,
                Restrictions
                        .conjunction()
                        .add(Restrictions.not(Restrictions.idEq(subject.getId())))
                        .add(Restrictions.eq("birthDate", subject.getBirthDate())));
        if (matching != null && matching.size() > 0) {
            String msg = "There are subjects with matching birthdates: ";
            for (SubjectInfo s : matching)
                msg += s.getName() + "; ";

            if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(subjectsFrame, msg + " Continue?", "Duplicate Birthdate",
                    JOptionPane.OK_CANCEL_OPTION))
                return false;
        }

        matching = TransactionalAspect.query(
                SubjectInfo.class,
                Restrictions
                        .conjunction()
                        .add(Restrictions.not(Restrictions.idEq(subject.getId())))
                        .add(Restrictions.ilike("lastName", (subject.getLastName() == null ? "" : subject.getLastName())))
                        .add(Restrictions.ilike("firstName", (subject.getFirstName() == null ? "" : subject.getFirstName()))));
        if (matching != null && matching.size() > 0) {
            final DateFormat dateFormat = DateFormat.getDateInstance();
            String msg = "There are subjects with matching names: ";
            for (SubjectInfo s : matching)
                msg += dateFormat.format(s.getBirthDate().getTime()) + "; ";

            if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(subjectsFrame, msg + " Continue?", "Duplicate Name", JOptionPane.OK_CANCEL_OPTION))
                return false;
        }

        matching = TransactionalAspect.query(
                SubjectInfo.class,
                Restrictions
                        .conjunction()
                        .add(Restrictions.not(Restrictions.idEq(subject.getId())))
                        .add(Restrictions.eq("subject", subject.getSubject())));
        if (matching != null && matching.size() > 0) {
            String msg = "There are subjects with matching identifiers: ";
            for (SubjectInfo s : matching)
                msg += s.getName() + "; ";

            if (JOptionPane.CANCEL_OPTION == JOptionPane.showConfirmDialog(subjectsFrame, msg + " Continue?", "Duplicate Identifier",
                    JOptionPane.OK_CANCEL_OPTION))
                return false;
        }

        return true;
	}

	@Transactional
    private static FieldDef[] getFields() {
        return TransactionalAspect.query(FieldDef.class).toArray(new FieldDef[0]);
    }
}
