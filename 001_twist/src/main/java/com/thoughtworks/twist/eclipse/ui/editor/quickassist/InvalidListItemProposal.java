/*
 * A placeholder proposal for a list item that cannot be turned into a step. Applying it does
 * nothing. Its display text is the message it was given, also returned as context information, and
 * it shows the execution-failed image.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

final class InvalidListItemProposal implements ICompletionProposal {

	private ContextInformation context;
	
	public InvalidListItemProposal(String displayString) {
		if(displayString == null){
			// A null message becomes the empty string before ContextInformation is built.
			displayString = "";
		}
		// The same text serves as both the context display string and the information string.
		context = new ContextInformation(displayString,displayString);
	}
	
	public void apply(IDocument document) {
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return context;
	}

	public String getDisplayString() {
		return context.getContextDisplayString();
	}

	public Image getImage(){
		return TwistCorePlugin.getDefault().getTwistImageRegistry().get("EXECUTION_FAILED");
	}
	public Point getSelection(IDocument document) {
		return null;
	}
}
