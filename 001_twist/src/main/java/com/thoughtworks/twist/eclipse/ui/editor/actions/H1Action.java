/*
 * Applies the factory's h1. prefix-toggle transform to the whole line holding the selection start,
 * after first removing bold and italic start markup from that line. The action is offered only
 * when that line is reported as a comment by an EditOnCommentDetector run over the scenario.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.fragments.Italic;
import com.thoughtworks.twist.core.utils.RegexTransformation;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.core.utils.StringTransformationFactory;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.EditOnCommentDetector;

import java.util.Arrays;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;

public class H1Action extends AbstractMarkupFormatAction {

    public H1Action(Editor editor) {
        super(editor);
    }
    
    @Override
    protected void performAction(TextSelection selection) {
        try {
            // The whole line at the selection start is rewritten, however long the selection is.
            IRegion lineInfo = editor.getLineAt(selection.getOffset());
            StringTransformation combinedTransform = createTransformer();
            editor.updateDocument(lineInfo.getOffset(), lineInfo.getLength(), combinedTransform);
        } catch (BadLocationException e) {
            // The bad location is rethrown unchecked because performAction declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean canPerform(TextSelection selection, Scenario scenario) {
        // The detector is told the selection's start line and the scenario's newline form so it
        // can judge that line alone.
        EditOnCommentDetector canPerformOperation = new EditOnCommentDetector(selection.getStartLine(), scenario.getNewLine());
        // The start line is turned into an actual offset and then a visual offset, since
        // processLine is given a visual offset.
        scenario.processLine(scenario.toVisualOffset(scenario.actualOffsetAtActualLine(selection.getStartLine())), canPerformOperation);
        return canPerformOperation.isComment();
    }
    
    protected StringTransformation createTransformer() {
        // The start markup of bold and italic becomes the list of patterns for the regex
        // transform.
        String[] markupText = { Bold.start().markupText(), Italic.start().markupText() };
        StringTransformation replaceMarkups = new RegexTransformation(Arrays.asList(markupText));
        StringTransformation togglePrefix = StringTransformationFactory.createPrefixToggleTransform("h1."); 
        // Chained in this order, the markup is removed before the prefix transform runs on what
        // remains.
        return StringTransformationFactory.chain(replaceMarkups, togglePrefix);
    }
    
    @Override
    public String getText() {
        return "Make Header";
    }
}
