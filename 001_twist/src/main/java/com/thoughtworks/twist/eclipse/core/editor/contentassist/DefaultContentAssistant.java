/*
 * Content assistant that wires one processor to the default content type, installs itself on the
 * given viewer during construction and opens the proposal list on Ctrl+Space.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class DefaultContentAssistant extends ContentAssistant {
    protected final TextViewer textViewer;
    private final IContentAssistProcessor contentAssistProcessor;

    public DefaultContentAssistant(TextViewer textViewer, IContentAssistProcessor contentAssistProcessor) {
        this.textViewer = textViewer;
        this.contentAssistProcessor = contentAssistProcessor;
        initialize();
        // Called from the constructor after install, so an overriding subclass sees its own fields
        // still at their default values.
        hookListeners();
    }

    protected void hookListeners() {
    }

    private void initialize() {
        enableAutoActivation(true);
        setRepeatedInvocationMode(true);
        setStatusLineVisible(true);
        // The popup opens even when the processor returns no proposals.
        setShowEmptyList(true);
        setContentAssistProcessor(contentAssistProcessor, IDocument.DEFAULT_CONTENT_TYPE);
        install(textViewer);
        textViewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent e) {
                // stateMask must equal CTRL exactly, so Ctrl+Shift+Space does not match; setting
                // doit to false stops the space from being typed.
                if (e.keyCode == ' ' && e.stateMask == SWT.CTRL) {
                    showPossibleCompletions();
                    e.doit = false;
                }
            }
        });
    }
}
