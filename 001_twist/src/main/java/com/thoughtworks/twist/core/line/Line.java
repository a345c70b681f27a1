package com.thoughtworks.twist.core.line;

/**
 * One line of a scenario file. The markup text is the line as the file holds it; the text is what
 * the editor shows for it.
 */
public abstract class Line {

	public abstract String text();

	public abstract String markupText();

	/**
	 * The length the line takes on screen.
	 */
	public int length() {
		return text().length();
	}

	public int markupLength() {
		return markupText().length();
	}

	/**
	 * The offset in the line's markup that shows at the given offset of its text. This line shows
	 * its markup as it is; lines with hidden markup map through their fragments.
	 */
	public int toMarkupOffset(int offset) {
		// Clamped, so an offset past the end maps to the end of the markup rather than beyond it.
		return Math.min(offset, markupLength());
	}
}
