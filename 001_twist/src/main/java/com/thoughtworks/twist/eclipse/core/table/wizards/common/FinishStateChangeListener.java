package com.thoughtworks.twist.eclipse.core.table.wizards.common;

/**
 * This interface is for notifying to the implemented class the state of if the
 * Wizard is ready for its Page to be Finished (completed).
 */
public interface FinishStateChangeListener {
	/**
	 * Notifes the listener of if the wizard is complete; so it can allow the
	 * wizard to finish (or close)
	 *
	 * @param finishable
	 *            is true if the wizard can finish, and false is the wizard
	 *            cannot finish
	 */
	void canFinish(boolean finishable);
}
