package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.refactoring.ParameterInformation;
import com.thoughtworks.twist.core.refactoring.ParameterInfos;

/**
 * A parameter of the old sentence that the new one no longer has, by its position in the old
 * sentence.
 */
public class RemovedParameterInformation extends ParameterInformation {

	public final int oldIndex;

	public RemovedParameterInformation(String value, int oldIndex) {
		// -1 stands for the position in the new sentence, which it has none of.
		super(value, -1);
		this.oldIndex = oldIndex;
	}

	public void updateParameterInfo(ParameterInfos parameterInfos) {
		parameterInfos.markAsDeleted(oldIndex);
	}

	/**
	 * hashCode and equals both add oldIndex to the parent's, so the same value removed from two
	 * positions counts as two removals.
	 */
	@Override
	public int hashCode() {
		return 31 * super.hashCode() + oldIndex;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && oldIndex == ((RemovedParameterInformation) obj).oldIndex;
	}

	@Override
	public String toString() {
		return super.toString() + ", oldIndex = " + oldIndex;
	}
}
