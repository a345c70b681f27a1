/*
 * Contract for turning a Term into content-assist completion proposals.
 */
package com.thoughtworks.twist.eclipse.extensions.core;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IProposalCalculator {
    public ICompletionProposal[] computeProposals(Term term);
}
