package com.thoughtworks.twist.core.fragments;

/**
 * The "*" written around bold text.
 */
public class Bold extends Attribute {

	/**
	 * Every Bold has the markup "*", so any two are equal.
	 */
	private Bold() {
		super("*");
	}

	public static Bold start() {
		return new Bold();
	}
}
