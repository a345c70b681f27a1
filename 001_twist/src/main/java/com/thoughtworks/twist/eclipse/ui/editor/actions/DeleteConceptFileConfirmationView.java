/*
 * Shows a modal SWT dialog for inlining a concept that has no other usages in the project, and
 * records the user's choices in a shared InlineDecision. open() builds a new shell and then adds,
 * in order, the message label, two radio options, an OK/Cancel row and finally the listeners;
 * hookButtonEvents must run last because it needs every button to exist. The radio listeners
 * record whether the concept file should be removed, and OK or Cancel records whether to inline
 * and then closes the shell. The "keep" option starts selected, but a programmatic setSelection
 * sends no selection event, so InlineDecision keeps its constructor value until a radio button is
 * clicked.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeleteConceptFileConfirmationView extends Dialog {

  private Shell dialog;
  private Button okButton;
  private Button cancelButton;
  protected boolean shouldDelete;
  private final String conceptName;
  private Button inlineAndDoNotDeleteButton;
  private Button inlineAndDeleteButton;
  private final InlineDecision inlineDecision;

  public DeleteConceptFileConfirmationView(Shell parent, String conceptName, InlineDecision inlineDecision) {
    super(parent);
    this.conceptName = conceptName;
    this.inlineDecision = inlineDecision;
  }

  private void createUI() {
    createDialog();
    createLabel();
    createRadioButtons();
    createButtons();
    hookButtonEvents();
  }

  private void createRadioButtons() {
    inlineAndDoNotDeleteButton = new Button(dialog, SWT.RADIO);
    inlineAndDoNotDeleteButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    inlineAndDoNotDeleteButton.setText("Inline Concept and keep the concept");
    inlineAndDoNotDeleteButton.setSelection(true);

    inlineAndDeleteButton = new Button(dialog, SWT.RADIO);
    inlineAndDeleteButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    inlineAndDeleteButton.setText("Inline Concept and remove the concept definition");
  }

  private void createLabel() {
    Label label = new Label(dialog, SWT.WRAP);
    GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    // A wrapping label needs a width hint to wrap at all; a fifth of the monitor's client area
    // (for example 1920 / 5 = 384 pixels) keeps a long concept name from stretching the dialog
    // sideways.
    layoutData.widthHint = dialog.getMonitor().getClientArea().width / 5;
    label.setLayoutData(layoutData);
    label.setText("Concept " + conceptName + " has no other usages in project");
  }

  private void createDialog() {
    // APPLICATION_MODAL blocks input to the application's other windows while this shell is open.
    dialog = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
    GridLayout layout = new GridLayout(1, true);
    dialog.setLayout(layout);
    dialog.setText("Inline Concept");
  }

  public void open() {
    createUI();
    EclipseUtil.packAndShowAtCenter(dialog);
  }

  private void createButtons() {
    Composite okCancelComposite = new Composite(dialog, SWT.FILL);
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    okCancelComposite.setLayoutData(layoutData);
    okCancelComposite.setLayout(new GridLayout(2, true));

    // Passing true enables both buttons from the start, so no selection is needed before OK can be
    // pressed.
    okButton = createButton(okCancelComposite, "&OK", true);
    GridData okBtnLyt = new GridData(SWT.END, SWT.CENTER, true, true);
    okButton.setLayoutData(okBtnLyt);

    cancelButton = createButton(okCancelComposite, "&Cancel", true);
    GridData cancelBtnLyt = new GridData(SWT.LEFT, SWT.CENTER, true, true);
    cancelButton.setLayoutData(cancelBtnLyt);
    // Keyboard focus starts on Cancel rather than OK.
    cancelButton.setFocus();
  }

  private Button createButton(Composite okCancelComposite, String buttonLabel, boolean enable) {
    Button button = new Button(okCancelComposite, SWT.PUSH);
    button.setText(buttonLabel);
    button.setEnabled(enable);
    return button;
  }

  private void hookButtonEvents() {
    inlineAndDoNotDeleteButton.addSelectionListener(new SelectionListener() {
      // SWT sends a selection event to the radio button being deselected as well as to the one
      // being selected, so the getSelection check stops the deselected button from overwriting the
      // choice.
      public void widgetDefaultSelected(SelectionEvent e) {
        Button button = (Button) e.widget;
        if (button.getSelection()) {
          inlineDecision.toRemoveConceptFile(false);
        };
      }
      public void widgetSelected(SelectionEvent e) {
        // Plain clicks and default selection go through one handler, so both record the same
        // decision.
        widgetDefaultSelected(e);
      };
    });
    // The same check applies here, so removal is only recorded while the remove option is selected.
    inlineAndDeleteButton.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
        Button button = (Button) e.widget;
        if (button.getSelection()) {
          inlineDecision.toRemoveConceptFile(true);
        }
      }
      public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
      }
    });
    okButton.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
        // Only the inline flag is set here; the removal choice was already recorded by the radio
        // listeners.
        inlineDecision.toInlineOccurrence(true);
        dialog.close();
      }
      public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
      }
    });
    cancelButton.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
        // Cancel records that no occurrence should be inlined and leaves any removal flag already
        // recorded unchanged.
        inlineDecision.toInlineOccurrence(false);
        dialog.close();
      }
      public void widgetSelected(SelectionEvent e) {
        widgetDefaultSelected(e);
      }
    });
  }

  /**
   * Opens the dialog and then returns shouldDelete; the choices made in the dialog reach the
   * caller through InlineDecision, not through this return value.
   */
  public boolean getUserConformance() {
    open();
    return shouldDelete;
  }

  /**
   * Builds the dialog on a bare Shell with a sample InlineDecision and a long concept name, then
   * calls createUI and pack directly instead of open, so the shell is shown without the centering
   * step.
   */
  public static void main(String[] args) {
    Shell shell = new Shell();
    InlineDecision inlineDecision = new InlineDecision(false, true);
    DeleteConceptFileConfirmationView view = new DeleteConceptFileConfirmationView(shell
      , "Some concept with random parameter \"abc\" to check centering of buttons and the text is long enough to ensure wrapping", inlineDecision);
    view.createUI();
    view.dialog.pack();
    EclipseUtil.show(view.dialog);
  }

}
