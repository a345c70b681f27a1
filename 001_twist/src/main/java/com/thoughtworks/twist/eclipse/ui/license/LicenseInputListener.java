/*
 * A callback the input panel calls after either of its fields is edited.
 */
package com.thoughtworks.twist.eclipse.ui.license;

public interface LicenseInputListener {
	void inputChanged();
}
