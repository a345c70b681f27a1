/*
 * Content assist processor that proposes project preconditions matching the text before the caret.
 * Each request rebuilds the project's scenario set from the plugin's runtime language and
 * workspace, so proposals reflect the current scenarios. Each proposal replaces the whole document
 * with the chosen precondition.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.core.Scenarios;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public final class PreconditionContentAssistProcessor  implements IContentAssistProcessor {

    private final IProject project;

    public PreconditionContentAssistProcessor(IProject project) {
        this.project = project;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return computeCompletionProposals(viewer.getDocument().get(), offset);
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        // An empty array gives no auto-activation characters, so proposals appear only on explicit
        // request.
        return new char[0];
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    @SuppressWarnings("unused")
    ICompletionProposal[] computeCompletionProposals(String contents, int position) {
        return computeCompletionProposal(contents, position);
    }

    private ICompletionProposal[] computeCompletionProposal(String contents, int position) {
        Scenarios scenarios = new Scenarios(TwistCorePlugin.getDefault().runtimeLanguageFor(project), TwistCorePlugin.getDefault().getTwistWorkspace().getScenariosInProject(project));
        // The prefix matched is everything from the start of the document to the caret.
        Collection<Precondition> matchingPrecondition = scenarios.preconditionsMatching(contents.substring(0, position));
        List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
        for (Precondition precondition : matchingPrecondition) {
            // The visible text serves as both the inserted text and its description.
            proposals.add(contentProposal(precondition.visibleText(), precondition.visibleText(), contents, position));
        }
        return proposals.toArray(new ICompletionProposal[0]);
    }

    private ICompletionProposal contentProposal(String text, String description, String userInput, int position) {
        // Offset 0 and the full input length replace the whole document. For example, "Given log"
        // (9 characters) becomes "Given logged in user", with the caret at 20, its end.
        return new CompletionProposal(text, 0, userInput.length(), text.length(), null, description, null, null);
    }

}
