/*
 * A custom field definition with a stored id, but equals and hashCode use the name alone, so two
 * definitions with one name count as the same key.
 */
package data;

/** The definition of a custom subject field: its name. */
public class FieldDef {

	private long id;
	private String name;

	FieldDef() {
	}

	public FieldDef(String name) {
		this.name = name;
	}

	long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FieldDef && name.equals(((FieldDef) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
