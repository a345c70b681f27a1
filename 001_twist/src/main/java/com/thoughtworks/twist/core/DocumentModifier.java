package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.exception.ScenarioModificationException;

/**
 * Writes a change of a scenario into its document or file, at an actual (markup) offset.
 */
public interface DocumentModifier {

	/**
	 * Offset and length count markup characters, not the visual text shown.
	 */
	void modify(int actualOffset, int length, String replacementText) throws ScenarioModificationException;
}
