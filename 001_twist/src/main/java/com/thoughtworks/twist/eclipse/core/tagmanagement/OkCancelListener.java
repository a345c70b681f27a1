/*
 * Callback pair signalling that a choice was confirmed or abandoned.
 */
package com.thoughtworks.twist.eclipse.core.tagmanagement;

public interface OkCancelListener {
	public void cancel();
	public void ok();
}
