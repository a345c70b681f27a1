package com.thoughtworks.twist.recorder.core;

import java.io.Serializable;

/**
 * A driver's change to each script line it records before the line goes into a fixture method;
 * NONE keeps the lines as recorded.
 */
public abstract class ScriptLineModificationStrategy implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A deserialized copy of NONE is a new object, so a received strategy may not be == NONE even
	 * when it keeps lines unchanged.
	 */
	public static final ScriptLineModificationStrategy NONE = new ScriptLineModificationStrategy() {
		private static final long serialVersionUID = 1L;

		public String modify(String scriptLine) {
			return scriptLine;
		}
	};

	public abstract String modify(String scriptLine);
}
