/*
 * Shows a modal window asking the user to set a precondition context before a hybrid scenario goes
 * on, with the step text styled like a method call. The constructor builds the widgets against the
 * active workbench window's shell, and open() only packs and centres it. Continue reports the step
 * as passed and Stop aborts the precondition. Both send the DialogResult a message with the step
 * text and the comment text, then close the shell.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.ScenarioUtils;
import com.thoughtworks.twist.core.execution.hybrid.DialogResult;
import com.thoughtworks.twist.core.execution.hybrid.ExecutionStatusMessage;
import com.thoughtworks.twist.core.parser.MethodNameParser;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HybridPreconditionExecutionDialog extends Dialog {
    /**
     * Step text to display and echo back in each status message; it must not be null, because its
     * length sizes the style range.
     */
    private final String lineContents;

    /**
     * Gets one call per button press: stepPass for Continue or abortPrecondition for Stop.
     */
    private final DialogResult dialogResult;

    private final String scenarioName;

    private Shell shell;

    private Text commentText;

    /**
     * All widgets are built during construction, so an active workbench window must exist at this
     * point.
     */
    public HybridPreconditionExecutionDialog(final String scenarioName, final String linecontents,
            final DialogResult dialogResult) {
        super(SWTUtils.getActiveWorkbenchWindow().getShell());
        this.scenarioName = ScenarioUtils.asScenarioName(scenarioName);
        lineContents = linecontents;
        this.dialogResult = dialogResult;
        createUI();
    }

    public void open() {
        // Sizing and placement are left entirely to the shared helper; nothing else is done here.
        EclipseUtil.packAndShowAtCenter(shell);
    }

    /**
     * createDialog must come first, since each container is parented to the shell it creates; the
     * step line then sits above the buttons.
     */
    protected void createUI() {
        createDialog(scenarioName);
        createCurrentExecutableLine();
        createControlPanel();
    }

    protected void createCurrentExecutableLine() {
        final Composite createContainer = createContainer(1, true, SWT.LEFT);
        final Label l = new Label(createContainer, SWT.NONE);
        l.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false));
        l.setText("Please set the following context:");
        l.setFont(font("VerdanaNormal9"));

        final StyledText stepText = new StyledText(createContainer, SWT.NONE);
        stepText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
        stepText.setText(lineContents);
        stepText.setEditable(false);
        stepText.setBackground(l.getBackground());

        // Bold base range over the whole text, for example 0 to 30 for a 30-character context
        // line; an empty line gives a zero-length range.
        final StyleRange range = new StyleRange(0, lineContents.length(), stepText.getForeground(), stepText
                .getBackground(), SWT.BOLD);
        range.font = font("VerdanaBold10");
        stepText.setStyleRange(range);
        // Method-name styling is layered on after the bold base range.
        final RenameLineStyleModel styleModel = new RenameLineStyleModel(stepText, null);
        styleModel.applyStyle(new MethodNameParser().parse(lineContents));
    }

    protected void createDialog(final String scenarioName) {
        // APPLICATION_MODAL blocks input to the other windows of the application while the context
        // is being set.
        shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.MIN | SWT.MAX
                | SWT.RESIZE);
        shell.setLayout(new GridLayout(1, true));
        shell.setText("Executing Scenario '" + ScenarioUtils.asScenarioName(scenarioName) + "'");
        final Image image = TwistPlugin.getDefault().getImageRegistry().get("twist_small");
        shell.setImage(image);
    }

    /**
     * Adds a composite to the shell's one-column grid, with 5-pixel margins, filling extra width
     * but not extra height.
     */
    protected Composite createContainer(final int columns, final boolean makeColumnsEqualWidth,
            final int alignMentStyle) {
        final Composite container = new Composite(shell, SWT.RIGHT);
        container.setLayoutData(new GridData(alignMentStyle, SWT.CENTER, true, false));
        final GridLayout layout = new GridLayout(columns, makeColumnsEqualWidth);
        layout.marginBottom = 5;
        layout.marginRight = 5;
        layout.marginLeft = 5;
        layout.marginTop = 5;
        container.setLayout(layout);
        return container;
    }

    private Font font(final String fontId) {
        return TwistCorePlugin.getDefault().getFontRegistry().get(fontId);
    }

    protected void createControlPanel() {
        // Two equal-width columns place Continue and Stop side by side.
        final Composite container = createContainer(2, true, SWT.CENTER);
        createActionButtons(container);
    }

    protected void createActionButtons(final Composite container) {
        Button okBotton = new Button(container, SWT.PUSH);
        okBotton.setAlignment(SWT.RIGHT);
        okBotton.setSize(180, 0);
        okBotton.setText("&Continue");
        okBotton.setSelection(false);
        okBotton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Continue counts as a pass: the user confirms the context is set and execution
                // goes on.
                dialogResult.stepPass(new ExecutionStatusMessage(lineContents, commentText()));
                closeShell();
            }
        });

        // The variable is reused for the Stop button; the first button keeps its own listener, so
        // reassigning it changes nothing there.
        okBotton = new Button(container, SWT.PUSH);
        okBotton.setAlignment(SWT.RIGHT);
        okBotton.setSize(180, 0);
        okBotton.setText("&Stop");
        okBotton.setSelection(false);
        okBotton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Reports before closing, so the message is built while the dialog's widgets still
                // exist.
                dialogResult.abortPrecondition(new ExecutionStatusMessage(lineContents, commentText()));
                closeShell();
            }
        });
    }

    /**
     * Returns empty text while no comment box has been created, otherwise its current contents.
     */
    protected String commentText() {
        if (commentText == null)
            return "";
        return commentText.getText();
    }

    /**
     * Closing the shell disposes it, so the dialog cannot be reopened after a button is pressed.
     */
    protected void closeShell() {
        shell.close();
    }
}
