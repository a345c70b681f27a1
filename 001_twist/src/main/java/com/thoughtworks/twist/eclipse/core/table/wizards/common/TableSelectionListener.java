/*
 * Callback that receives a project and its fixture when a table is selected.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.core.Fixture;

import org.eclipse.core.resources.IProject;

public interface TableSelectionListener {

	void tableSelected(IProject project, Fixture fixture);
	

}
