package com.thoughtworks.twist.core.fragments;

/**
 * One piece of a line of scenario text. The markup text is what the file holds; the visible text is
 * what the editor shows for it, empty for markup that is hidden, such as a "#" or a bold marker.
 */
public interface Fragment {
	String visibleText();

	/**
	 * Offsets in the file and on screen differ by whatever the visible text leaves out.
	 */
	String markupText();
}
