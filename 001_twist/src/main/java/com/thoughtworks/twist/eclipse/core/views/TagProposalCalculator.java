/*
 * Proposes tags from a TagSource. It takes the distinct tags in the source's bag and keeps those
 * that Tags.filterForTagsContaining matches against the term's text. It drops a tag equal to the
 * text already typed and turns each remaining tag into a CompletionProposal labelled with its
 * count in the bag. With a "#" prefix, only tags starting with "#" are offered. The replacement
 * span is widened to the left by the prefix length, so the prefix is replaced too.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.eclipse.extensions.core.IProposalCalculator;
import com.thoughtworks.twist.eclipse.extensions.core.Term;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Bag;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class TagProposalCalculator implements IProposalCalculator {

    TagSource tagsSource;

    public TagProposalCalculator(TagSource tagsSource) {
        this.tagsSource = tagsSource;
    }

    public ICompletionProposal[] computeProposals(Term term) {
        Bag tagsInWorkspace = tagsSource.tags();
        List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

        // uniqueSet yields each tag once for filtering, while the bag itself is kept for the
        // counts.
        Tags tags = new Tags(new ArrayList(tagsInWorkspace.uniqueSet()));
        tags.filterForTagsContaining(new Tag(term.textToMatch()));
        showNormalTags(term, tagsInWorkspace, proposals, tags);
        return proposals.toArray(new ICompletionProposal[0]);
    }

    private void showNormalTags(Term term, Bag tagsInWorkspace, List<ICompletionProposal> proposals, Tags tags) {
        for (Tag tag : tags) {
            String tagText = tag.tagText();
            if (isSameTag(term, tag))
                continue; // Don't show the tag as a proposal, if the
            // user is matching the
            // exact tag already
            String freqText = "";
            if (tagsInWorkspace.getCount(tag) >= 0) {
                // Label example: a tag "smoke" held 3 times in the bag is shown as "smoke (3)".
                freqText = " " + "(" + tagsInWorkspace.getCount(tag) + ")";
            }
            if (term.getPrefix().equals("#")) {
                if (tag.tagText().startsWith("#")) {
                    proposals.add(creatTagProposal(tagText, term, tagDescription(tagText, freqText)));
                }
            } else {
                proposals.add(creatTagProposal(tagText, term, tagDescription(tagText, freqText)));
            }
        }
    }

    private String tagDescription(String tagText, String freqText) {
        return tagText + freqText;
    }

    private boolean isSameTag(Term term, Tag tag) {
        return tag.equals(new Tag(term.textToMatch()));
    }

    /**
     * Example: a "#" term with startIndex 1 and length 4 gives offset 0 and length 5, so all of
     * "#abcd" is replaced. The cursor goes to the end of the inserted text.
     */
    private ICompletionProposal creatTagProposal(String replacementT, Term text, String description) {
        int prefixLen = text.getPrefix().length();
        return new CompletionProposal(replacementT, text.startIndex() - prefixLen, text.length() + prefixLen, replacementT.length(), null,
                description, null, null);
    }
}
