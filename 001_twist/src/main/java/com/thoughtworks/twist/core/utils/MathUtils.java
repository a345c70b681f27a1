package com.thoughtworks.twist.core.utils;

import java.util.List;

public final class MathUtils {

	private MathUtils() {
	}

	/**
	 * The smallest value of a non-empty list.
	 */
	public static int min(List<Integer> values) {
		// This starts from the first value, so an empty list throws IndexOutOfBoundsException.
		int min = values.get(0);
		for (int value : values) {
			min = Math.min(min, value);
		}
		return min;
	}

}
