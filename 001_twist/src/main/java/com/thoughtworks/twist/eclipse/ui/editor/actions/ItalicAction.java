package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.fragments.Italic;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.eclipse.core.editor.Editor;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;

public class ItalicAction extends AbstractMarkupFormatAction {

    /**
     * The transform is static, so one instance serves every ItalicAction.
     */
    private static final StringTransformation LEADING_CHAR_BASED_TRANSFORM = new LeadingFragmentBasedTransfrom(Italic.start());

    public ItalicAction(Editor editor) {
        super(editor);
    }

    @Override
    protected void performAction(TextSelection selection) {
        // A zero-length selection leaves the document unchanged.
        if (selection.getLength() > 0)
            editor.updateDocument(selection.getOffset(), selection.getLength(), LEADING_CHAR_BASED_TRANSFORM);
    }

    @Override
    public String getText() {
        return "Make Italic";
    }

    public int getAccelerator() {
        return SWT.CTRL|'I';
    }    
}
