/*
 * Keeps the list of custom subject fields in the database as FieldDef rows. Each method is marked
 * @Transactional and works through TransactionalAspect's current session to list, add or delete
 * those rows.
 */
package data;

import db.Transactional;
import db.TransactionalAspect;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/** Adds and removes the custom subject fields. */
public class CustomFieldManager {

	@Transactional
	public List<String> fieldNames() {
		List<String> names = new ArrayList<String>();
		for (FieldDef def : TransactionalAspect.query(FieldDef.class))
			names.add(def.getName());
		return names;
	}

	@Transactional
	public void addField(String name) {
		TransactionalAspect.getCurrentSession().save(new FieldDef(name));
	}

	/** Removes the field and its values from every subject. */
	@Transactional
	public void removeField(String name) {
		Session session = TransactionalAspect.getCurrentSession();
		// Every definition with this name is removed. Its values, keyed by the definition's id,
		// are deleted first by direct SQL, and then the definition row itself. A name with no
		// definition leaves the loop empty and changes nothing.
		for (FieldDef def : TransactionalAspect.query(FieldDef.class, Restrictions.eq("name", name))) {
			session.createSQLQuery("delete from tovacustomfields where fielddefid = :id")
				.setLong("id", def.getId()).executeUpdate();
			session.delete(def);
		}
	}
}
