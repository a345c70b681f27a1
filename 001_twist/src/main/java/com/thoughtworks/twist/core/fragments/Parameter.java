package com.thoughtworks.twist.core.fragments;

/**
 * A value passed to the step's method. The editor shows the value between double quotes, so on
 * screen a parameter takes two characters more than its visible text.
 */
public abstract class Parameter implements Fragment {
	private static final String QUOTE = "\"";

	/**
	 * The value the step's method receives.
	 */
	public abstract String value();

	public abstract String markupText();

	public String visibleText() {
		// A dynamic parameter therefore shows the value from the current data table row.
		return value();
	}

	public int visibleLength() {
		return visibleText().length();
	}

	public int markupLength() {
		return markupText().length();
	}

	/**
	 * The text that replaces a parameter in the file when this one is chosen in content assist.
	 */
	public String replacementText() {
		return markupText();
	}

	public int replacementLength() {
		return markupLength();
	}

	/**
	 * The length the replacement takes on screen, quotes included.
	 */
	public int replacementVisualLength() {
		// For example, the value bob has visible length 3 and takes 5 characters on screen.
		return visibleLength() + 2 * QUOTE.length();
	}

	/**
	 * Parameters of the same kind written the same way are equal, whichever line they come from.
	 */
	@Override
	public boolean equals(Object obj) {
		// A StaticParameter and a DynamicParameter are never equal, even when they show the same
		// value.
		return obj != null && getClass().equals(obj.getClass()) && markupText().equals(((Parameter) obj).markupText());
	}

	@Override
	public int hashCode() {
		return markupText().hashCode();
	}
}
