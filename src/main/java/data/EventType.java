package data;

import db.Transactional;
import db.TransactionalAspect;

import org.hibernate.Session;

/** A stored kind of test event, named by its code. */
public class EventType {

	private long id;
	private String code;
	private String description;

	/**
	 * Package-private no-argument constructor for Hibernate to create the instances it loads.
	 */
	EventType() {
	}

	public EventType(TovaEvent event) {
		code = event.getCode();
		description = event.getDescription();
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/** True for an EventType or a TovaEvent of the same code. */
	@Override
	public boolean equals(Object o) {
		// Matches by code only, so a stored type equals the TovaEvent it was made from.
		if (o instanceof EventType) return code.equals(((EventType) o).code);
		if (o instanceof TovaEvent) return code.equals(((TovaEvent) o).getCode());
		return false;
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	/** Stores one event type for each TovaEvent. */
	@Transactional
	public static void initTable() {
		// Each call saves a new row for every constant.
		Session session = TransactionalAspect.getCurrentSession();
		for (TovaEvent e : TovaEvent.values())
			session.save(new EventType(e));
	}
}
