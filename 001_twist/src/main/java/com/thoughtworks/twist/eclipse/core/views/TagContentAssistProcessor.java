/*
 * Eclipse content-assist processor for tag fields. On each request it reads the viewer's whole
 * document and turns it and the caret offset into a Term through TermFactory. It then asks each
 * configured IProposalCalculator for proposals and concatenates them in list order.
 * Auto-activation fires on each Tags.delims character and on a comma, the same set CompositeTerm
 * splits on. Context information is not offered, and those methods return null.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.eclipse.extensions.core.IProposalCalculator;
import com.thoughtworks.twist.eclipse.extensions.core.Term;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public final class TagContentAssistProcessor implements IContentAssistProcessor {

    /**
     * When the document equals this text exactly, proposals are computed as if the document were
     * empty.
     */
    private final String ignoreText;
    private final List<IProposalCalculator> proposalCalculators;

    public TagContentAssistProcessor(String ignoreText, List<IProposalCalculator> proposalCalculators) {
        this.ignoreText = ignoreText;
        this.proposalCalculators = proposalCalculators;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        String contents = getContents(viewer);
        return doComputeProposals(contents, offset, viewer);
    }

    /**
     * A new TermFactory is made for each request. Calculators returning null are skipped, so the
     * result is an empty array rather than null when nothing matches. Example: two calculators
     * returning 3 proposals and null give an array of 3.
     */
    protected ICompletionProposal[] doComputeProposals(String contents, int offset, ITextViewer viewer) {
        List<ICompletionProposal> completionProposals = new ArrayList<ICompletionProposal>();
        Term term = new TermFactory().createTerm(contents, offset, viewer);
        for (IProposalCalculator pc : proposalCalculators) {
            ICompletionProposal[] completionProposal = pc.computeProposals(term);
            if (completionProposal != null) {
                completionProposals.addAll(Arrays.asList(completionProposal));
            }
        }
        
        ICompletionProposal [] icp = new ICompletionProposal[completionProposals.size()];
        int i = completionProposals.size();
        for (i = 0; i < completionProposals.size(); i++) {
            icp[i] = completionProposals.get(i);
        }
        return icp;
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    /**
     * Characters come in Tags.delims order, followed by the comma.
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        List<Character> delims = new ArrayList<Character>(Arrays.asList(Tags.delims));
        delims.add(',');
        char[] chars = new char[delims.size()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = delims.get(i);
        }
        return chars;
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

    private String getContents(ITextViewer viewer) {
        String contents = viewer.getDocument().get();
        if (contents.equals(ignoreText)) {
            return "";
        }
        return contents;
    }

}
