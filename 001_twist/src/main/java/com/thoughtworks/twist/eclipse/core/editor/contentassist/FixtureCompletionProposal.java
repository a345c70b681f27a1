/*
 * Replaces the fixture name at the caret with a proposed fixture name and leaves the caret after
 * it. The constructor fixes the replacement range from the caret and the current fixture's start.
 * apply and getSelection only read that range.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class FixtureCompletionProposal implements ICompletionProposal {
    private final Fixture fixture;
    private final int cursorOffset;
    private int startOffset;
    private int lengthToReplace;
    private int endCursorPosition;

    public FixtureCompletionProposal(Fixture fixture, int offset, Fixture currentFixture, int actualOffsetOfStartOfFixture) {
        this.fixture = fixture;
        this.cursorOffset = offset;
        lengthToReplace = currentFixture.fixtureName().length();
        // Caret after the fixture start: current name "Login" (5) starting at 100 and caret 105
        // give start 100, length 5.
        if (cursorOffset > actualOffsetOfStartOfFixture) {
            startOffset = cursorOffset - lengthToReplace;
        } else {
            startOffset = cursorOffset;
            // Caret at or before the start: caret 98, start 100, name length 5 give start 98,
            // length 7, reaching the end of the current name.
            lengthToReplace = actualOffsetOfStartOfFixture + lengthToReplace - startOffset;
        }
        // Replacing from 100 with "Checkout" (8 characters) puts the caret at 108.
        this.endCursorPosition = startOffset + fixture.fixtureName().length();
    }

    public void apply(IDocument document) {
        try {
            document.replace(startOffset, lengthToReplace, fixture.fixtureName());
        } catch (BadLocationException e) {
            throw new RuntimeException(e);
        }
    }

    public String getDisplayString() {
        return fixture.fixtureName();
    }

    public String getAdditionalProposalInfo() {
        return "";
    }

    public IContextInformation getContextInformation() {
        return new ContextInformation("", "");
    }

    public Image getImage() {
        return TwistCorePlugin.getDefault().getTwistImageRegistry().get("workflow_icon");
    }

    public Point getSelection(IDocument document) {
        return new Point(endCursorPosition, 0);
    }
}
