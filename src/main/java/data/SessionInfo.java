/*
 * Holds one session's subject, calendar date and session number, and derives the subject's age on
 * that date.
 */
package data;

import java.util.Calendar;

@Bound
public class SessionInfo {
	
	private Long sessionid;
	private SubjectInfo subject;
	private Calendar date;
	private int session;

	public SubjectInfo getSubject() {
		return subject;
	}
	public void setSubject(SubjectInfo subject) {
		this.subject = subject;
	}
	
	public Calendar getDate() {
		return date;
	}
	public void setDate(Calendar date) {
		this.date = date;
	}

	public int getSession() {
		return session;
	}
	public void setSession(int session) {
		this.session = session;
	}
	
	/**
	 * Asks the subject for its age on this session's date, so a subject must be set first or this
	 * throws NullPointerException.
	 */
	public double getAge() {
		return getSubject().getAge(getDate());
	}
	
}
