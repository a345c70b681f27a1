/*
 * Precondition sentence for an overloaded context: an empty override switches off whole-parameter
 * deletion, while the parent's edit handling stays in force.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;

public class PreconditionDialogSentenceForOverloadedContext extends PreconditionDialogSentence {

	public PreconditionDialogSentenceForOverloadedContext(StyledText methodNameText) {
		super(methodNameText);
	}
	
	@Override
	public void deleteExistingParameter(VerifyEvent e, String initialText) {
	}
}
