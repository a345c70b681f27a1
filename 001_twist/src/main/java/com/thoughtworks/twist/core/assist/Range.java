package com.thoughtworks.twist.core.assist;

/**
 * A stretch of a proposal's text: where it starts and how many characters it takes.
 */
public class Range {
	private final int offset;
	private final int length;

	public Range(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int offset() {
		return offset;
	}

	public int length() {
		return length;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Range && ((Range) obj).offset == offset && ((Range) obj).length == length;
	}

	@Override
	public int hashCode() {
		// Uses both fields that equals compares, so equal ranges hash alike.
		return offset * 31 + length;
	}

	@Override
	public String toString() {
		return "[" + offset + ", " + length + "]";
	}
}
