/*
 * Receives a request to add or remove a given set of tags.
 */
package com.thoughtworks.twist.eclipse.core.tagmanagement;

import com.thoughtworks.twist.core.tag.Tags;

public interface AddRemoveTagOptionSelection {
	public void addTags(Tags tags);
	public void removeTags(Tags tags);
}
