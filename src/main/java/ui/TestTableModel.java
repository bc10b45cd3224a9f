/*
 * Table model that lists the tests of the subject held in a shared ValueModel, with the columns
 * testType, date and tester, sorted first by date. Each change of selection rebuilds the Hibernate
 * criterion. Notifications from SubjectTestModel reload the list: test changes only for the
 * selected subject, subject changes always.
 */
package ui;

import com.jgoodies.binding.value.ValueModel;

import data.SubjectInfo;
import data.TestInfo;

import db.HibernateQueryTableModel;
import db.SubjectTestListener;
import db.SubjectTestModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.hibernate.criterion.Restrictions;

public class TestTableModel extends HibernateQueryTableModel<TestInfo> implements
		SubjectTestListener {

	private final ValueModel subject;

	public TestTableModel(ValueModel subject) {
		// Property names in column order; date is index 1, which is why the model sorts by 1
		// below.
		super(TestInfo.class, "testType", "date", "tester");

		this.subject = subject;
		sort(1); // sort by date
		subject.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				setCriterion();
			}
		});
		// Called once directly so the criterion matches the selection present before any change
		// event arrives.
		setCriterion();
		SubjectTestModel.getInstance().addListener(this);
	}

	private void setCriterion() {
		Object o = subject.getValue();
		if (o == null) {
			setCriterion(null);
		} else {
			// Limits the query to tests whose subject property equals the selected object.
			setCriterion(Restrictions.eq("subject", o));
		}
	}

	@Override
	public void fireTestsChanged(SubjectInfo subject) {
		// only reload when the changed tests belong to the selected subject
		if (subject.equals(this.subject.getValue())) {
			super.updateList();
		}
	}

	@Override
	public void fireSubjectsChanged() {
		// Any change to subjects reloads the list without checking the selection.
		updateList();
	}

}
