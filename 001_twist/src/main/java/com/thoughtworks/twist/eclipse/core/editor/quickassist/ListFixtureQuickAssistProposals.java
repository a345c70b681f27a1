/*
 * Builds the quick-assist proposals for a list item. The list always holds one proposal, which
 * creates a workflow fixture class named after the item and shares this object's presentation for
 * refreshing.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.Presentation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ListFixtureQuickAssistProposals {
	
	private final Presentation refreshPresentation;
	
	public ListFixtureQuickAssistProposals(Presentation presenting) {
		this.refreshPresentation = presenting;
	}

	public List<ICompletionProposal> create(String item, IProject project, RuntimeLanguage<?> runtime){
        List<ICompletionProposal> list = new ArrayList<ICompletionProposal>();
        list.add(new CreateClassForListProposal(item, project, runtime, refreshPresentation));
        return list;
    }

}
