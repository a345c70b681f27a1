/*
 * Callback interface that receives a TwistDriverFacade.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

public interface IDriverSelectionListener {

	void driverSelected(TwistDriverFacade driver);
}
