/*
 * Builds a blocking SWT window in which a tester carries out one scenario step by hand. The tester
 * reports the step as passed, failed or errored, with an optional comment, or stops the run.
 * createUI creates the shell first, then stacks into it the current line, the comment box, the
 * marking controls and a footer. Subclasses supply the current line, the next line and the footer
 * strategy. Each choice is written straight into the shared ManualExecutionDriverState and then
 * closes the shell, which ends the event loop in open and hands control back to the caller.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.ScenarioUtils;
import com.thoughtworks.twist.core.line.ExecutableLine;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;
import com.thoughtworks.twist.eclipse.ui.styles.RenameLineStyleModel;
import com.thoughtworks.twist.eclipse.ui.views.execution.ExecutionStatus;
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class ManualExecutionDialog extends Dialog {
    private Shell shell;
    private Text commentText;
    private Button scenarioRadioButton;
    private Button workflowRadioButton;
    private ManualExecutionModel model;
    private final ManualExecutionDriverState driverState;
    /**
     * Set by closeShell just before closing, so the Close listener can tell a button-driven close
     * from the user closing the window; while it is false, a close counts as a stop.
     */
    protected boolean programmaticClose = false;
    
    /**
     * Only stores collaborators; the shell is created later by createUI through createDialog, so
     * createUI must run before open, which dereferences the shell.
     */
    public ManualExecutionDialog(String scenarioName, ManualExecutionModel model, ManualExecutionDriverState state) {
        super(SWTUtils.getActiveWorkbenchWindow().getShell());
        this.model = model;
        this.driverState = state;
    }
    
    /**
     * Sizes the shell to its content and lets ShellConfigurer adjust it from that packed size. It
     * then spins the SWT event loop until the shell is disposed, so this call blocks until a
     * button or a window close ends the dialog.
     */
    public void open() {
        shell.pack();    
        new ShellConfigurer(shell, "MANUAL_EXECUTION_DIALOG_BOX").configureShell(shell.getBounds().width, shell.getBounds().height);        
        shell.open();
        Display display = shell.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
    
    /**
     * The order matters: createDialog must create the shell first because every container is
     * parented to it, and the rows appear top to bottom in the order they are added to the shell's
     * one-column grid.
     */
    protected void createUI() {
        createDialog(model.scenarioName());
        createCurrentExecutableLine();
        createCommentText();
        createControlPanel();
        showNextExecutableStep(nextLineStrategy());
    }

    /**
     * Chooses the footer strategy that createUI lays out; the two strategies defined below differ
     * only in whether the next line is drawn.
     */
    protected abstract  ShowNextExecutableLineStrategy nextLineStrategy();

    protected abstract void createCurrentExecutableLine();
    
    /**
     * Called by NEXT_LINE_AVAILABLE with the dialog's own model.
     */
    protected abstract void createNextExecutableLine(ManualExecutionModel model);

    /**
     * Adds one row to the shell: a composite that grabs extra width and sits at the given
     * horizontal alignment, with a grid of numColumns columns and 5-pixel margins on every side.
     */
    protected Composite createContainer(int numColumns, boolean equalColumnLength, int horizontalAlignment) {        
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(horizontalAlignment, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout(numColumns, equalColumnLength);
        layout.marginBottom = 5;
        layout.marginRight = 5;
        layout.marginLeft = 5;
        layout.marginTop = 5;
        composite.setLayout(layout);
        return composite;
    }

    /**
     * Push button left-aligned in its cell with a 90-pixel width hint; the listener is attached as
     * given.
     */
    Button createButton(Composite composite, String buttonLabel, SelectionListener selectionListener) {                 
        Button button = new Button(composite, SWT.PUSH);
        GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        layoutData.widthHint = 90;
        button.setLayoutData(layoutData);
        button.setText(buttonLabel);
        button.addSelectionListener(selectionListener);
        return button;
    }

    /**
     * The leading ampersand makes the first character of the status name the keyboard mnemonic. On
     * click, the status and current comment are stored in the driver state first. If the "this
     * scenario" radio is chosen, skipToEnd then carries that status forward, so the rest of the
     * scenario gets it without more dialogs. This order matters because skipToEnd reads the status
     * just set. Finally closeShell returns control to the driver.
     */
    void createButtonWithImage(final ExecutionStatus status, boolean selected, Composite composite) {
        Button radioButton = new Button(composite, SWT.PUSH);
        radioButton.setAlignment(SWT.LEFT);        
        radioButton.setSize(150, 0);
        radioButton.setText("&" + status.toString());
        radioButton.setImage(status.image(TwistCorePlugin.getDefault().getTwistImageRegistry()));
        radioButton.setSelection(selected);
        radioButton.addSelectionListener(new SelectionAdaptor() {
            public void widgetSelected(SelectionEvent e) {
                // The two radios are exclusive and one starts selected, so "workflow radio not
                // selected" means the scenario option is chosen.
                final boolean isForScenario = !workflowRadioButton.getSelection();
                driverState.setExecutionState(status, commentText());
                if(isForScenario) {
                    driverState.skipToEnd(commentText());
                }
                closeShell();
            }
        });
    }
    
    /**
     * Multi-line wrapping comment box with a 350 by 100 pixel hint. It takes focus so the tester
     * can type at once, and commentText reads it when a button is pressed.
     */
    protected void createCommentText() {
        Composite composite = createContainer(1, true, SWT.CENTER);
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        label.setText("Co&mments:");
        commentText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData textLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        textLayoutData.heightHint = 100;
        textLayoutData.widthHint = 350;
        commentText.setLayoutData(textLayoutData);
        commentText.setFocus();
    }

    /**
     * Both radio buttons share one group, so SWT keeps exactly one of them selected. "this
     * step/row" starts selected, so by default a status button applies to the current line only.
     */
    protected void createControlPanel() {
        Composite composite = createContainer(4, false, SWT.CENTER);
        Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
        group.setText("Mark");
        group.setLayout(new RowLayout(SWT.VERTICAL));
        workflowRadioButton = new Button(group, SWT.RADIO);
        workflowRadioButton.setText("this s&tep/row");
        workflowRadioButton.setSelection(true);
        scenarioRadioButton = new Button(group, SWT.RADIO);
        scenarioRadioButton.setText("this &scenario");
        Label label = new Label(composite, SWT.NONE);
        label.setText("  as  ");
        createActionButtons(composite);
    }

    /**
     * Lays out the three status buttons in a single horizontal row that does not wrap, with
     * 10-pixel spacing between them.
     */
    protected void createActionButtons(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        rowLayout.wrap = false;
        rowLayout.pack = false;
        rowLayout.justify = false;
        rowLayout.type = SWT.HORIZONTAL;
        rowLayout.marginLeft = 10;
        rowLayout.marginTop = 5;
        rowLayout.marginRight = 10;
        rowLayout.marginBottom = 10;
        rowLayout.spacing = 10;
        group.setLayout(rowLayout);
        createButtonWithImage(ExecutionStatus.PASS, false, group);
        createButtonWithImage(ExecutionStatus.FAIL, false, group);
        createButtonWithImage(ExecutionStatus.ERROR, false, group);
    }

    /**
     * Creates the shell as a child of the dialog's parent, titled with the scenario name as
     * formatted by ScenarioUtils.
     */
    protected void createDialog(String scenarioName) {
        shell = new Shell(getParent(), SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.BORDER);
        GridLayout layout = new GridLayout(1, true);
        shell.setLayout(layout);
        GridData layoutData = new GridData(SWT.NONE);
        shell.setLayoutData(layoutData);
        shell.setText("Executing Scenario '" + ScenarioUtils.asScenarioName(scenarioName) + "'");
        Image image = TwistPlugin.getDefault().getImageRegistry().get("twist_small");
        shell.setImage(image);
        // Closing the window by hand is treated as Stop with an empty comment at the model's line.
        // Closes made through closeShell are skipped, so they do not overwrite the status a button
        // already set.
        shell.addListener(SWT.Close, new Listener() {
            public void handleEvent(Event event) {
                if (!programmaticClose) {
                    state().stop("", model.getLineNo());
                }
            }
        });
    }

    /**
     * Footer Stop button: hands the typed comment and the model's line to the driver state, which
     * switches the driver into its stop state, then closes the dialog.
     */
    void layoutNavigationControls(Composite composite) {
        createButton(composite, "St&op", new SelectionAdaptor() {
            public void widgetSelected(SelectionEvent e) {
                driverState.stop(commentText(), model.getLineNo());
                closeShell();
            }
        });
    }

    /**
     * Adds a two-column row holding a caption label and a read-only StyledText with the line's
     * text. The whole text is bolded by one StyleRange running from 0 to its length. For
     * SimpleListItem lines, RenameLineStyleModel then applies further styling from the item's
     * sentence on top of that base.
     */
    protected void createExecutionLabel(ExecutableLine executableLine, String labelText) {
        Composite composite = createContainer(2, false, SWT.LEFT);
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        label.setText(labelText);
        label.setFont(font("VerdanaNormal9"));
        StyledText styledText = new StyledText(composite, SWT.MULTI | SWT.WRAP);        
        styledText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        styledText.setText(executableLine.text());
        styledText.setEditable(false);
        // Matching the label background makes the read-only text look like a label rather than an
        // input field.
        styledText.setBackground(label.getBackground());
        StyleRange styleRange = new StyleRange(0, executableLine.text().length(), styledText.getForeground(), styledText.getBackground(), SWT.BOLD);
        styleRange.font = font("VerdanaBold10");
        styledText.setStyleRange(styleRange);
        if (executableLine instanceof SimpleListItem) {
            RenameLineStyleModel lineStyleModel = new RenameLineStyleModel(styledText, null);
            lineStyleModel.applyStyle(((SimpleListItem) executableLine).sentence());
        }
    }
    
    private Font font(String fontId) {
        return TwistCorePlugin.getDefault().getFontRegistry().get(fontId);
    }
    
    /**
     * Returns the empty string when the comment box has not been built yet, so callers never
     * receive null.
     */
    protected String commentText() {
        if(commentText == null){
            return "";
        }
        return commentText.getText();
    }

    protected ManualExecutionDriverState state() {
        return driverState;
    }
    
    protected ManualExecutionModel model() {
        return model;
    }
    
    /**
     * Routes default selection, such as pressing Enter on a button, to the same handler as a
     * click, so listeners implement only widgetSelected.
     */
    abstract class SelectionAdaptor implements SelectionListener {
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }
    }
    
    /**
     * Lays out the lower part of the dialog; each strategy decides only whether the next line is
     * drawn.
     */
    abstract class ShowNextExecutableLineStrategy{
        abstract void showNextExecutable(ManualExecutionModel model);
        
        /**
         * Draws the next line if this strategy shows one, then an empty spacer that absorbs extra
         * height, then a two-column footer holding the help hook and the Stop panel. The model
         * used is the enclosing dialog's field.
         */
        void layout(Composite c){
            showNextExecutable(model);
            addVerticalSpace(c);
            Composite composite = new Composite(c, SWT.NONE);
            composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            GridLayout gridLayout = new GridLayout(2, false);
            composite.setLayout(gridLayout);
            addHelp(composite);
            Composite stopContinuePanel = createControlPanel(composite);
            layoutNavigationControls(stopContinuePanel);
        }

        private Composite createControlPanel(Composite composite) {
            Composite stopContinuePanel = new Composite(composite, SWT.NONE);
            stopContinuePanel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
            GridLayout layout = new GridLayout(1, true);
            layout.marginBottom = 5;
            layout.marginRight = 5;
            layout.marginLeft = 5;
            layout.marginTop = 5;
            stopContinuePanel.setLayout(layout);
            return stopContinuePanel;
        }

        private void addHelp(Composite composite) {
            // Registers the manual execution help context on the shell, then lets SWTUtils set up
            // help for this composite against that shell.
            TwistHelpSystem.setHelp(composite.getShell(), "com.thoughtworks.twist.help.manual_execution_dialog");
            SWTUtils.configureHelp(composite, composite.getShell());
        }

        /**
         * An empty composite that grabs space in both directions, pushing the footer to the bottom
         * when the shell is taller than its content.
         */
        private void addVerticalSpace(Composite c) {
            Composite spacer =  new Composite(c, SWT.NONE); 
            spacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            spacer.setLayout(new GridLayout(1, false));            
        }
    }
    
    /**
     * Instance fields, so each dialog gets its own strategy objects bound to itself. Their
     * initialisers run before the constructor body, so both exist by the time createUI asks for
     * one.
     */
    protected ShowNextExecutableLineStrategy NEXT_LINE_AVAILABLE = new ShowNextExecutableLineStrategy() {
        public void showNextExecutable(ManualExecutionModel model) {
            createNextExecutableLine(model);
        }
    
    };
    
       /**
        * Draws nothing for the next line; the spacer and footer are still added by layout.
        */
       protected ShowNextExecutableLineStrategy NEXT_LINE_NOT_AVAILABLE = new ShowNextExecutableLineStrategy() {
        
        public void showNextExecutable(ManualExecutionModel model) {
            //none to show
        }
    };

    
    /**
     * Builds the lower part into the shell, then applies a ShellConfigurer under a separate key
     * with a 250 by 350 size; open later configures the shell again from its packed size.
     */
    protected void showNextExecutableStep(ShowNextExecutableLineStrategy state) {
        state.layout(shell);
        new ShellConfigurer(shell, "Manual Execution Dialog").configureShell(250, 350);;
       
    }
    
    /**
     * The flag must be set before close, because close fires the Close listener synchronously and
     * that listener checks the flag to skip the stop call.
     */
    protected void closeShell() {
        this.programmaticClose = true;
        this.shell.close();
    }
}
