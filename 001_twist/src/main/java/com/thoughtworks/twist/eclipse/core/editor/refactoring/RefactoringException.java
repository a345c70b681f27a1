package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import org.eclipse.core.runtime.CoreException;

/**
 * A refactoring that failed while it changed the scenarios; raised where the caller can not
 * declare a checked exception.
 */
public class RefactoringException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The cause is always a CoreException, so its status stays reachable through getCause.
	 */
	public RefactoringException(String message, CoreException cause) {
		super(message, cause);
	}
}
