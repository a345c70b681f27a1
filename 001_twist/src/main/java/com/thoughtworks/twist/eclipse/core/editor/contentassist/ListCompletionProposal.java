/*
 * Proposal that inserts a new workflow heading and an empty list item at the start of a given
 * line, then places the caret after them.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ListCompletionProposal implements ICompletionProposal {

    public static final String DEFAULT_FIXTURE_TEXT = "New Workflow";
    public static final String NEW_WORKFLOW_TITLE = "New Workflow:";
    public static final String EMPTY_LIST_ITEM = "#";
    public static final String INSERT_A_BUSINESS_WORKFLOW = "Insert a Business Workflow";
    /**
     * Zero-based, as taken by IDocument.getLineOffset.
     */
    private int lineNumber;

    public ListCompletionProposal(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void apply(IDocument document) {
        try {
            // Length 0 inserts without removing anything, and the line's old text follows the "#".
            // With a "\n" delimiter the inserted text is 15 characters: 13 for the title, 1 for
            // the delimiter and 1 for the marker.
            document.replace(document.getLineOffset(lineNumber), 0,
                new StringBuilder(NEW_WORKFLOW_TITLE).append(lineFeed(document).text()).append(EMPTY_LIST_ITEM).toString());
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    private NewLine lineFeed(IDocument document) {
        // The delimiter is chosen from the whole document text, read again on each call.
        return NewLine.lineDelimiter(document.get());
    }

    public String getDisplayString() {
        return INSERT_A_BUSINESS_WORKFLOW;
    }

    public Image getImage() {
        return TwistCorePlugin.getDefault().getTwistImageRegistry().get("list_action");
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    public IContextInformation getContextInformation() {
        return null;
    }

    public Point getSelection(IDocument document) {
        int lineOffset = 0;
        try {
            lineOffset = document.getLineOffset(lineNumber);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
        // Caret offset is the line's offset plus the length of the title, the line-feed object's
        // string form and the "#" marker.
        return new Point(lineOffset + 
                new StringBuilder(NEW_WORKFLOW_TITLE).append(lineFeed(document)).append(EMPTY_LIST_ITEM).toString().length(), 0);
    }
}
