/*
 * Contract for an editor table column: a name with an optional trailing assertion marker, the
 * field name without it, a default value, an existing or user-added origin, and copying.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

public interface IColumn {

	public String getName();

	public boolean isExisting();

	public void markAsAssertion();

	public void removeAssertion();

	public boolean isAssertion();

	public void reName(String name);

	public boolean isUserAdded();

	public String getFieldName();
	
	public String defaultValue();
	
	public void setDefaultValue(String string);

	public boolean isSame(IColumn column);

	public IColumn copy();

}
