/*
 * Answers whether the wizard has enough input to move on or finish.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

public interface CanFinishProvider
{

	public boolean canFinish();

}
