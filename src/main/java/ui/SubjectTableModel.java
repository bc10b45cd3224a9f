/*
 * Table model listing subjects through Hibernate, filtered by a criterion built from the search
 * text. Its columns are subject number, last, first and middle name, birth date and gender. It
 * reloads its rows whenever the shared SubjectTestModel reports that subjects changed.
 */
package ui;

import data.Prefs;
import data.SessionInfo;
import data.SubjectInfo;

import db.HibernateQueryTableModel;
import db.SubjectTestListener;
import db.SubjectTestModel;

import java.util.Calendar;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

import util.DateParser;

public class SubjectTableModel extends HibernateQueryTableModel<SubjectInfo> implements SubjectTestListener {
	public SubjectTableModel() {
		super(SubjectInfo.class, "subject", "lastName", "firstName", "middleName", "birthDate", "male");
        // Column 1 is lastName and column 0 the subject number, so the initial sort follows
        // whether the preferred view shows names.
        sort(Prefs.getPrefs().getSubjectUI().isShowName() ? 1 : 0);
        setSearchTerm(null);
        SubjectTestModel.getInstance().addListener(this);
	}

	public void setSearchTerm(final String term) {
		setCriterion(createCriteria(term));
	}

	@SuppressWarnings("unchecked")
    private static Criterion createCriteria(String term) {
		// An empty conjunction places no restriction, so a null or blank term lists every subject.
		if (term == null)
			return Restrictions.conjunction();

		term = term.trim();
		if (term.length() == 0)
			return Restrictions.conjunction();

		// A term that parses as a date matches subjects born that day, or subjects having a
		// session between that day's start and one day later.
		final Calendar date = DateParser.parse(term);
		if (date != null) {
			final Calendar end = (Calendar) date.clone();
			end.add(Calendar.DATE, 1);

			final DetachedCriteria s = DetachedCriteria.forClass(SessionInfo.class)
					.setProjection(Projections.property("subject")).add(Restrictions.between("date", date, end));
			return Restrictions.disjunction().add(Restrictions.eq("birthDate", date)).add(Subqueries.propertyIn("subjectid", s));
		}

		final Junction or = Restrictions.disjunction()
				.add(Restrictions.ilike("lastName", term, MatchMode.ANYWHERE))
				.add(Restrictions.ilike("firstName", term, MatchMode.ANYWHERE))
				.add(Restrictions.ilike("middleName", term, MatchMode.ANYWHERE));
		try {
			// A numeric term also matches the subject number, so 42 finds subject 42 as well as
			// names containing 42.
			or.add(Restrictions.eq("subject", Integer.parseInt(term)));
		}
		catch (NumberFormatException ex) {
			// not a number: search by name only
		}

		return or;
	}

	public void fireSubjectsChanged() {
		updateList();
	}

	public void fireTestsChanged(SubjectInfo subject) {
	}
}
