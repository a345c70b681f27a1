/*
 * Parameter information that also remembers a parameter's former position. Updating a
 * ParameterInfos moves the entry at oldIndex to the end, quoted according to the parameter's type.
 * Equality and hash add oldIndex to the parent's fields.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.ParameterInformation;
import com.thoughtworks.twist.core.refactoring.ParameterInfos;

public class ExistingParameterInformation extends ParameterInformation {
	
	public final int oldIndex;
	
	/**
	 * The value and new position go to the parent; oldIndex is the position before the change.
	 */
	public ExistingParameterInformation(String value, int oldIndex, int newIndex) {
		super(value, newIndex);
		this.oldIndex = oldIndex;
	}
	
	public void updateParameterInfo(ParameterInfos parameterInfo) {
		parameterInfo.moveToEnd(oldIndex, addQuotesBasedOnType(parameterType()));
	}

	private String parameterType() {
		// The type is the first whitespace-separated token: "String name" gives "String".
		return parameterTypeAndName(value).split("\\s+")[0];
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + oldIndex;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExistingParameterInformation other = (ExistingParameterInformation) obj;
		if (oldIndex != other.oldIndex)
			return false;
		if (!super.equals(other)) return false;
		return true;
	}
	
	@Override
	public String toString() {
		return super.toString() + ", oldIndex = " + oldIndex;
	}
}
