package com.thoughtworks.twist.core.exception;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;

/**
 * A change to a scenario document or file failed, e.g. an offset outside the document or a file
 * that could not be written. Unchecked: document modifiers throw it through interfaces that declare
 * no exceptions.
 */
public class ScenarioModificationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is kept rather than its message copied, so its type and stack trace stay reachable
	 * through getCause.
	 */
	public ScenarioModificationException(BadLocationException cause) {
		super(cause);
	}

	public ScenarioModificationException(CoreException cause) {
		super(cause);
	}

}
