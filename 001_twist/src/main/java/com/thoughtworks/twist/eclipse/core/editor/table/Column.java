/*
 * Models one column of an editor table by its name, where a trailing "?" marks the column as an
 * assertion and the field name is the name without it. Two nested kinds share this base: UserAdded
 * carries an editable default value, while Existing always reports an empty default and ignores
 * updates. The static factories pick the kind, and copy keeps it.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

public abstract class Column implements IColumn {
	
	
	private String name;

	public Column(String columnName) {
		this.name = columnName;
	}

	public static Existing createExisting(String columnName) {
		return new Existing(columnName);
	}

	public String getName() {
		return name;
	}

	/**
	 * Decided by runtime class alone, so only Existing instances answer true and every other
	 * subclass counts as user-added.
	 */
	public boolean isExisting() {
		return (this instanceof Existing);
	}

	public void markAsAssertion() {
		if (!isAssertion()) {
			this.name = name + "?";
		}
	}

	public void removeAssertion() {
		if (name.length() > 1)
			name = name.substring(0, name.length() - 1);
	}

	public boolean isAssertion() {
		return (name.trim().endsWith("?"));
	}

	public static Column createNew(String name) {
		return new UserAdded(name);
	}

	public void reName(String name) {
		this.name = name;
	}

	public boolean isUserAdded() {
		return !isExisting();
	}
	
	/**
	 * Trims before stripping the marker, so " qty? " yields "qty".
	 */
	public String getFieldName() {
		String trimmedColumn = getName().trim();
		if (isAssertion()) {
			return trimmedColumn.substring(0, trimmedColumn.length() - 1);
		}
		return trimmedColumn;
	}

	public String toString() {
		String msg = isExisting() ? "Existing " : "user columns";
		msg += "value:[" + getName() + "]" + ", defaultValue:["+defaultValue()+"]";
		return msg;
	}
	
	/**
	 * Compares raw names with the marker included, so "qty" and "qty?" are different columns.
	 */
	public boolean isSame(IColumn other) {
		return getName().equals(other.getName());
	}

	static class UserAdded extends Column {
		
		public String defaultValue = "";
		
		public UserAdded(String columnName, String defaultValue) {
			super(columnName);
			this.defaultValue = defaultValue;
		}
		
		public UserAdded(String name) {
			this(name, "");
		}

		public IColumn copy() {
			return new UserAdded(this.getName(), this.defaultValue());
		}
		
		public String defaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String value) {
			this.defaultValue = value;
		}
	 }
	
	
	private static class Existing extends Column {
	
		public Existing(String columnName) {
			super(columnName);
		}

		public IColumn copy() {
			return new Existing(this.getName());
		}

		public String defaultValue() {
			return "";
		}

		public void setDefaultValue(String value) {			
		}
	 }

	
}
