/*
 * Manual-execution dialog shown before a scenario's steps. It lists the preconditions the user
 * must set up and offers only Continue and Stop. It reuses ManualExecutionDialog's layout hooks:
 * the comment, control-panel and next-line sections are left empty, and the current-line section
 * shows the precondition list instead. Continue records a PASS and Stop stops at the model's line
 * number; both then close the shell.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.parser.MethodNameParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionStatus;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PreconditionManualExecutionDialog extends ManualExecutionDialog {

    private final List<Precondition> preconditions;

    public PreconditionManualExecutionDialog(String scenarioName, List<Precondition> preconditions, ManualExecutionModel model, ManualExecutionDriverState state) {
        super(scenarioName, model, state);
        // The field must be assigned before createUI runs, because createCurrentExecutableLine
        // reads it during UI construction.
        this.preconditions = preconditions;
        createUI();
    }

    private void createPreconditionsLabel(List<Precondition> preconditions) {
        // A single-column, left-aligned container holds the heading followed by one row per
        // precondition.
        Composite createContainer = createContainer(1, true, SWT.LEFT);
        Label label = new Label(createContainer, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false));
        label.setText("Please set the following context(s):");
        label.setFont(font("VerdanaNormal9"));

        // Each precondition gets its own read-only StyledText. An empty list leaves only the
        // heading label.
        for (Precondition precondition : preconditions) {
            final StyledText styledText = new StyledText(createContainer, SWT.NONE);
            styledText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
            
            String preconditionText = precondition.visibleText();
            styledText.setText(preconditionText);
            styledText.setEditable(false);
            // The label's background is copied so the text reads like a label rather than an input
            // field.
            styledText.setBackground(label.getBackground());
            // The bold range covers the whole text, from 0 to its length. Its font is then swapped
            // for the registry's bold font.
            StyleRange styleRange = new StyleRange(0, preconditionText.length(), styledText.getForeground(), styledText.getBackground(), SWT.BOLD);
            styleRange.font = font("VerdanaBold10");
            styledText.setStyleRange(styleRange);
            
            // Further styling from the parsed method-name structure is applied over the bold base
            // range. No second argument is given to the style model.
            RenameLineStyleModel lineStyleModel = new RenameLineStyleModel(styledText, null);
            lineStyleModel.applyStyle(new MethodNameParser().parse(preconditionText));
        }
    }

    /**
     * Fonts are looked up by id in the core plugin's shared font registry rather than created
     * here.
     */
    private Font font(String fontId) {
        return TwistCorePlugin.getDefault().getFontRegistry().get(fontId);
    }

    /**
     * The empty overrides below suppress sections that have no meaning for the precondition step.
     */
    @Override
    protected void createCommentText() {
    }

    @Override
    protected void createControlPanel() {
    }

    @Override
    protected void createCurrentExecutableLine() {
        createPreconditionsLabel(preconditions);
    }

    @Override
    protected void createNextExecutableLine(ManualExecutionModel model) {
    }

    @Override
    protected ShowNextExecutableLineStrategy nextLineStrategy() {
        // There is no following line to preview at the precondition stage.
        return NEXT_LINE_NOT_AVAILABLE;
    }

    @Override
    void layoutNavigationControls(Composite composite) {
        // Two equal-width columns hold the Continue and Stop buttons side by side.
        Composite stopContinue = new Composite(composite, SWT.NONE);
        stopContinue.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        stopContinue.setLayout(new GridLayout(2, true));

        createButton(stopContinue, "&Continue", new SelectionAdaptor() {
            public void widgetSelected(SelectionEvent e) {
                // The PASS status, with an empty message, is recorded before the shell closes, so
                // the driver state is set when the dialog goes away.
                state().setExecutionState(ExecutionStatus.PASS, "");
                closeShell();
            }
        });

        createButton(stopContinue, "St&op", new SelectionAdaptor() {
            public void widgetSelected(SelectionEvent e) {
                // Stop reports the model's line number, which forPreconditions supplies for this
                // step.
                state().stop("", model().getLineNo());
                closeShell();
            }
        });
    }

}
