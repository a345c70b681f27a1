/*
 * Receives the tag filter, passed as a single string, when changed.
 */
package com.thoughtworks.twist.eclipse.core.tagmanagement;

public interface TagSearchListener {
	public void tagsFilterChanged(String tags);
}
