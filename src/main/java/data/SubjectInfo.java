package data;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Setters fire property changes through BoundAspect. setName fires only "name", not the first,
 * middle and last names it sets.
 */
@Bound
public class SubjectInfo {

	/**
	 * A mean Gregorian year in ms, so ages are approximate, not counted by calendar date.
	 */
	private static final double MS_PER_YEAR = 365.2425 * 24 * 60 * 60 * 1000;
	/**
	 * A mean month, about 30.44 days.
	 */
	private static final double DAYS_PER_MONTH = 365.2425 / 12;

	private long subjectid;
	private Integer subject;
	private String firstName;
	private String middleName;
	private String lastName;
	private int group;
	private Calendar birthDate;
	private boolean male;
	private Map<FieldDef, String> customFields = new HashMap<FieldDef, String>();

	public long getId() {
		return subjectid;
	}

	public Integer getSubject() {
		return subject;
	}
	public void setSubject(Integer subject) {
		this.subject = subject;
	}

	/** First, middle and last name joined by spaces. */
	public String getName() {
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { firstName, middleName, lastName }) {
			if (part == null || part.length() == 0) continue;
			if (name.length() > 0) name.append(' ');
			name.append(part);
		}
		return name.toString();
	}
	/** Splits a name into first, middle and last name: one word is the first name, the last of several the last name. */
	public void setName(String name) {
		// A null name gives no parts; surrounding and repeated whitespace is dropped.
		String[] parts = name == null ? new String[0] : name.trim().split("\\s+");
		// Splitting an empty string yields one empty part, which counts as no words.
		int n = parts.length == 1 && parts[0].length() == 0 ? 0 : parts.length;
		firstName = n > 0 ? parts[0] : null;
		// E.g. "A B C D" gives first A, middle "B C", last D. Two words leave the middle name
		// null.
		lastName = n > 1 ? parts[n - 1] : null;
		middleName = n > 2 ? String.join(" ", Arrays.copyOfRange(parts, 1, n - 1)) : null;
	}

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}

	public Calendar getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Calendar birthDate) {
		this.birthDate = birthDate;
	}

	public boolean isMale() {
		return male;
	}
	public void setMale(boolean male) {
		this.male = male;
	}

	public Map<FieldDef, String> getCustomFields() {
		return customFields;
	}
	public void setCustomFields(Map<FieldDef, String> customFields) {
		this.customFields = customFields;
	}

	/** Age in years on the given date. */
	public double getAge(Calendar date) {
		return getAge(date, getBirthDate());
	}

	/** Age in years today. */
	public double getAge() {
		return getAge(new GregorianCalendar());
	}

	/** Years from then to now; negative when then is later than now. */
	public static double getAge(Calendar now, Calendar then) {
		// Both dates must be set, so a subject without a birth date has no age.
		return (now.getTimeInMillis() - then.getTimeInMillis()) / MS_PER_YEAR;
	}

	/** The age today of someone born on the given date, as "X years, Y months, Z days". */
	public static String ageString(Calendar birthDate) {
		return ageString(getAge(new GregorianCalendar(), birthDate));
	}

	/** An age in years as "X years, Y months, Z days". */
	public static String ageString(double age) {
		// Each part truncates toward zero. E.g. 10.26 gives 10 years, 3.12 months, so 3 months,
		// and 0.12 × 30.44 gives 3 days. A negative age gives negative parts.
		int years = (int) age;
		double months = (age - years) * 12;
		int wholeMonths = (int) months;
		int days = (int) ((months - wholeMonths) * DAYS_PER_MONTH);
		return years + " years, " + wholeMonths + " months, " + days + " days";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// An unsaved subject (id 0) equals only itself. Its hash code changes once the id is
		// assigned.
		if (!(o instanceof SubjectInfo) || subjectid == 0) return false;
		return ((SubjectInfo) o).subjectid == subjectid;
	}

	@Override
	public int hashCode() {
		return subjectid == 0 ? System.identityHashCode(this) : Long.hashCode(subjectid);
	}
}
