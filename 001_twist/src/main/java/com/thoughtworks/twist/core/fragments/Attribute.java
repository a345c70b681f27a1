package com.thoughtworks.twist.core.fragments;

/**
 * A formatting marker in comment text, written around the formatted words and hidden in the
 * editor. Markers of the same kind are equal, so a sentence can be asked whether it starts with one.
 */
public abstract class Attribute implements Fragment {
	private final String markup;

	protected Attribute(String markup) {
		this.markup = markup;
	}

	public String visibleText() {
		return "";
	}

	public String markupText() {
		return markup;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the class is compared, which is consistent with hashCode because each subclass has
		// one fixed markup.
		return obj != null && getClass().equals(obj.getClass());
	}

	@Override
	public int hashCode() {
		return markup.hashCode();
	}
}
