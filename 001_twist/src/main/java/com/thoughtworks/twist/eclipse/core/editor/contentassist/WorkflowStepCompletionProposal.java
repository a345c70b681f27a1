/*
 * Content-assist proposal that completes a workflow list item and brings the fixtures it needs
 * into the workflow title line. When chosen, apply rewrites the title line with the fixtures text
 * and moves the user's typed parameters into the proposed item. It then replaces the current
 * item's markup on its line with the item's reuse text. The display string, the HTML extra info
 * and the icon all come from the proposed ListItem; getSelection puts the caret at the end of the
 * completed line.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class WorkflowStepCompletionProposal implements ICompletionProposal {
    private final ListItem listItem;
    private final int line;
    private final String fixtures;
    private final int workflowTitleLineNumber;
    private final ListItem currentListItem;
    private final int columnNumber;

    /**
     * line is the line being completed and workflowTitleLineNumber is the line that receives the
     * fixtures text. currentListItem is what the user has typed so far, and columnNumber is passed
     * on to build the display string.
     */
    public WorkflowStepCompletionProposal(ListItem proposedListItem, int line, int columnNumber, String fixtures, int workflowTitleLineNumber, ListItem currentListItem) {
        this.listItem = proposedListItem;
        this.line = line;
        this.columnNumber = columnNumber;
        this.fixtures = fixtures;
        this.workflowTitleLineNumber = workflowTitleLineNumber;
        this.currentListItem = currentListItem;
    }

    public void apply(IDocument document) {
        // Order matters here: the parameters must be swapped in before reuseText is read, or the
        // inserted item would lose what the user typed. Any BadLocationException is wrapped as
        // unchecked because apply cannot throw it.
        try {
            importFixtures(document);
            retainTypedInParameters();
            listItemAutoComplete(document);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    private void retainTypedInParameters() {
        // Mutates the proposed item in place, so the same proposal instance carries the typed
        // parameters after apply.
        listItem.swapWithStaticParametersFrom(currentListItem.parameters());
    }

    private void importFixtures(IDocument document) throws BadLocationException {
        IRegion lineInformation = document.getLineInformation(workflowTitleLineNumber);
        // Replaces all but the last character of the title line. For example, a 14-character title
        // line has its first 13 characters replaced by fixtures and keeps its final character.
        document.replace(document
                .getLineOffset(workflowTitleLineNumber), lineInformation.getLength() - 1, this.fixtures);
    }

    private void listItemAutoComplete(IDocument document) throws BadLocationException {
        // The offset is looked up after the title-line edit, so a change in the title's length
        // does not misplace it. Only the current item's markup length is replaced from the start
        // of the line, and any text after it stays.
        document.replace(document.getLineOffset(line), currentListItem.markupLength(), listItem.reuseText().trim());
    }

    public String getDisplayString() {
        // The proposal is shown using the current item and column, with the parts wrapped in round
        // brackets, and is trimmed for display.
        return listItem.showDisplayStringForAutoCompletesUsing("(", this.currentListItem, ")", this.columnNumber).trim();
    }

    public String getAdditionalProposalInfo() {
        return this.listItem.formatAsHtml();
    }

    public IContextInformation getContextInformation() {
        // Empty context information rather than null, so content assist gets an object with empty
        // strings.
        return new ContextInformation("", "");
    }

    public Image getImage() {
        TwistImageRegistry twistImageRegistry = TwistCorePlugin.getDefault().getTwistImageRegistry();
        // Extracted items are shown with the concept icon; every other item gets the step icon.
        if (listItem instanceof ExtractedListItem) {
            return twistImageRegistry.get("concept_icon");
        }
        else {
            return twistImageRegistry.get("step_icon");
        }
    }

    public Point getSelection(IDocument document) {
        IRegion information;
        try {
            information = document.getLineInformation(this.line);
            return new Point(information.getOffset() + information.getLength(), 0);
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

}
