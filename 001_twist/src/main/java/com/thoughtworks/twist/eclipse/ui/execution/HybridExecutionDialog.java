/*
 * Shows a window during hybrid execution that displays the current scenario step and lets the user
 * mark it Pass, Fail or Error, or stop the workflow, along with a free-text comment. The
 * constructor builds every widget against the active workbench window's shell. open() then sizes
 * the window and runs its own event loop, so the call returns only after the shell is disposed.
 * Each button gives the DialogResult a message pairing the step text with the comment, then closes
 * the shell, which ends that loop.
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
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class HybridExecutionDialog extends Dialog {
    /**
     * Step text shown in bold and sent back unchanged in every status message; it must not be
     * null, since its length sizes the style range.
     */
    private final String lineContents;

    /**
     * Receives one outcome call per button press; the dialog keeps no result of its own.
     */
    private final DialogResult dialogResult;

    private final String scenarioName;

    /**
     * Created in createDialog, which must run before the other create steps because every
     * container is parented to it.
     */
    private Shell shell;

    /**
     * Stays null until createCommentText runs, which is why commentText() checks for null.
     */
    private Text commentText;

    /**
     * Widgets are built here rather than in open(), so an active workbench window must exist when
     * the dialog is constructed. The scenario name is passed through asScenarioName here and again
     * when the title is set.
     */
    public HybridExecutionDialog(final String scenarioName, final String linecontents, final DialogResult dialogResult) {
        super(SWTUtils.getActiveWorkbenchWindow().getShell());
        this.scenarioName = ScenarioUtils.asScenarioName(scenarioName);
        lineContents = linecontents;
        this.dialogResult = dialogResult;
        createUI();
    }

    public void open() {
        // Packing first gives the preferred width and height, which are then passed to
        // ShellConfigurer along with a fixed key.
        shell.pack();
        new ShellConfigurer(shell, "HYBRID_EXECUTION_DIALOG_BOX").configureShell(shell.getBounds().width, shell
                .getBounds().height);
        shell.open();
        final Display display = shell.getDisplay();
        // Spins the event loop until a button's closeShell disposes the shell, so open() blocks
        // its caller for as long as the dialog is up.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }

    /**
     * Each create step adds a container to the shell's one-column grid, so this call order is the
     * top-to-bottom order on screen: step line, comment box, outcome buttons, then Stop.
     */
    protected void createUI() {
        createDialog(scenarioName);
        createCurrentExecutableLine();
        createCommentText();
        createControlPanel();
        createStopButton();
    }

    protected void createDialog(final String scenarioName) {
        // No SWT.CLOSE style is given, so no close trim is requested and the buttons' closeShell
        // calls are what end the window.
        shell = new Shell(getParent(), SWT.BORDER | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
        final GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.marginRight = 10;
        layout.marginLeft = 10;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        shell.setLayout(layout);
        shell.setText("Executing Scenario '" + ScenarioUtils.asScenarioName(scenarioName) + "'");
        final Image image = TwistPlugin.getDefault().getImageRegistry().get("twist_small");
        shell.setImage(image);
    }

    protected void createCurrentExecutableLine() {
        final Composite createContainer = createContainer(2, false, SWT.LEFT);
        final Label l = new Label(createContainer, SWT.NONE);
        l.setLayoutData(new GridData(SWT.BEGINNING, SWT.LEFT, false, false));
        l.setText("Current Workflow Step:");
        l.setFont(font("VerdanaNormal9"));
        final StyledText stepText = new StyledText(createContainer, SWT.WRAP | SWT.MULTI);
        stepText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        stepText.setText(lineContents);
        stepText.setEditable(false);
        stepText.setBackground(l.getBackground());
        // A single bold range spans the whole line, for example 0 to 23 for a 23-character step;
        // an empty step gives a zero-length range.
        final StyleRange range = new StyleRange(0, lineContents.length(), stepText.getForeground(), stepText
                .getBackground(), SWT.BOLD);
        range.font = font("VerdanaBold10");
        stepText.setStyleRange(range);
        // The parsed method-name styling is applied after the whole-line range, so it works on top
        // of that bold base.
        final RenameLineStyleModel styleModel = new RenameLineStyleModel(stepText, null);
        styleModel.applyStyle(new MethodNameParser().parse(lineContents));
    }

    private void createStopButton() {
        final Composite buttonComposite = createContainer(1, true, SWT.CENTER);
        final Button okBotton = new Button(buttonComposite, SWT.PUSH);
        okBotton.setAlignment(SWT.CENTER);
        okBotton.setSize(200, 0);
        okBotton.setText("&Stop");
        okBotton.setSelection(false);
        okBotton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Reports before closing, because closing disposes commentText and reading it
                // afterwards would fail.
                dialogResult.abortWorkFlow(new ExecutionStatusMessage(lineContents, commentText()));
                closeShell();
            }
        });
    }

    protected void createCommentText() {
        final Composite commentComposite = createContainer(1, true, SWT.CENTER);
        final Label l = new Label(commentComposite, SWT.NONE);
        l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        l.setText("Co&mments:");
        // Kept in a field so the listeners read the comment at the moment a button is pressed, not
        // when the dialog is built.
        commentText = new Text(commentComposite, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        final GridData layout = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        layout.heightHint = 100;
        layout.widthHint = 350;
        commentText.setLayoutData(layout);
        // Focus starts in the comment box so the user can type before choosing an outcome.
        commentText.setFocus();
    }

    /**
     * Adds a composite to the shell's grid that takes extra width but not extra height, with
     * 5-pixel margins on each side. The caller supplies the column count and horizontal alignment.
     */
    protected Composite createContainer(final int columns, final boolean makeColumnsEqualWidth,
            final int alignMentStyle) {
        final Composite container = new Composite(shell, SWT.NONE);
        container.setLayoutData(new GridData(alignMentStyle, SWT.CENTER, true, false));
        final GridLayout layout = new GridLayout(columns, makeColumnsEqualWidth);
        layout.marginBottom = 5;
        layout.marginRight = 5;
        layout.marginLeft = 5;
        layout.marginTop = 5;
        container.setLayout(layout);
        return container;
    }

    /**
     * Wraps the outcome buttons in a titled group inside a centred container; the group's
     * three-column grid holds only the inner button group built next.
     */
    protected void createControlPanel() {
        final Composite container = createContainer(1, true, SWT.CENTER);
        final Group group = new Group(container, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        group.setLayout(new GridLayout(3, false));
        group.setText("Mark this step as:");
        createActionButtons(group);
    }

    protected void createActionButtons(final Composite container) {
        final Group group = new Group(container, SWT.NONE);
        // A non-wrapping horizontal row keeps Pass, Fail and Error on one line, 20 pixels apart;
        // with pack off, the buttons are given a uniform size.
        final RowLayout buttonRowLayout = new RowLayout();
        buttonRowLayout.wrap = false;
        buttonRowLayout.pack = false;
        buttonRowLayout.justify = false;
        buttonRowLayout.center = true;
        buttonRowLayout.type = SWT.HORIZONTAL;
        buttonRowLayout.marginLeft = 10;
        buttonRowLayout.marginTop = 5;
        buttonRowLayout.marginRight = 10;
        buttonRowLayout.marginBottom = 10;
        buttonRowLayout.spacing = 20;
        group.setLayout(buttonRowLayout);

        final Button okBotton = new Button(group, SWT.PUSH);
        okBotton.setAlignment(SWT.CENTER);
        okBotton.setSize(200, 0);
        // The ampersand makes P the mnemonic key; Fail and Error use F and E the same way.
        okBotton.setText("&Pass");
        okBotton.setImage(TwistCorePlugin.getDefault().getTwistImageRegistry().get("EXECUTION_PASSED"));
        okBotton.setSelection(false);
        okBotton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                // Same report-then-close order as Stop, so the comment is read while its widget is
                // still alive.
                dialogResult.stepPass(new ExecutionStatusMessage(lineContents, commentText()));
                closeShell();
            }
        });

        final Button failedButton = new Button(group, SWT.PUSH);
        failedButton.setAlignment(SWT.CENTER);
        failedButton.setSize(200, 0);
        failedButton.setText("&Fail");
        failedButton.setImage(TwistCorePlugin.getDefault().getTwistImageRegistry().get("EXECUTION_FAILED"));
        failedButton.setSelection(false);
        failedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                dialogResult.stepFailed(new ExecutionStatusMessage(lineContents, commentText()));
                closeShell();
            }
        });

        final Button errorButton = new Button(group, SWT.PUSH);
        errorButton.setAlignment(SWT.CENTER);
        errorButton.setSize(200, 0);
        errorButton.setText("&Error");
        errorButton.setImage(TwistCorePlugin.getDefault().getTwistImageRegistry().get("EXECUTION_ERROR"));
        errorButton.setSelection(false);
        errorButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                dialogResult.stepError(new ExecutionStatusMessage(lineContents, commentText()));
                closeShell();
            }
        });
    }

    /**
     * Returns empty text if the comment box was never created, otherwise its current contents.
     */
    protected String commentText() {
        if (commentText == null)
            return "";
        return commentText.getText();
    }

    /**
     * Closing disposes the shell, which ends the loop in open().
     */
    protected void closeShell() {
        shell.close();
    }

    /**
     * Looks up a font by id in the core plugin's font registry.
     */
    private Font font(final String fontId) {
        return TwistCorePlugin.getDefault().getFontRegistry().get(fontId);
    }
}
