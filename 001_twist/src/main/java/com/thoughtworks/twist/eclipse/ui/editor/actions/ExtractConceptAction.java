/*
 * Editor action for the Extract Concept refactoring. validate runs ValidateExtractConcept over the
 * start and end offsets of the current text selection and accepts it only when the refactoring
 * status is OK, and both run and isEnabledState go through it, so enablement and execution use the
 * same check. After it passes, all editors are saved and startExtracting gathers the project,
 * language, selected steps and enclosing workflow into an ExtractConceptModel. That model is
 * opened in a wizard dialog whose Finish button is relabelled Extract. The IEditorActionDelegate
 * methods do nothing, so only run and runWithEvent start the refactoring.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.action.TwistAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialogStrategy;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ValidateExtractConcept;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.refactoring.ExtractConceptModel;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

public class ExtractConceptAction extends TextEditorAction implements TwistAction, IEditorActionDelegate {

  private final Editor scenarioEditor;
  private final RuntimeLanguage runtime;

  public ExtractConceptAction(ResourceBundle bundle, String string, final Editor scenarioEditor, ITextEditor textEditor, RuntimeLanguage runtime) {
    super(bundle, string, textEditor);
    this.scenarioEditor = scenarioEditor;
    this.runtime = runtime;
  }

  private void startExtracting() {
    IProject project = scenarioEditor.getProject();
    StepsToExtract steps = new StepsToExtract(scenarioEditor.getScenario(), scenarioEditor.getTextViewer().getSelectedRange());
    Language language = TwistCorePlugin.getDefault().languageFor(project);
    ExtractConceptDialogStrategy conceptDialogStrategy = new ExtractConceptDialogStrategy(project, language, steps);

    Shell shell = scenarioEditor.getEditorSite().getShell();
    // The element enclosing the selection start is cast to List, so a selection outside a list
    // element throws ClassCastException here.
    List workflow = (List) scenarioEditor.getScenario().enclosingElement(scenarioEditor.getTextViewer().getSelectedRange().x);

    // For a text viewer, x is the selection offset and y is its length.
    Point selectedRange = scenarioEditor.getTextViewer().getSelectedRange();
    ExtractConceptModel model = new ExtractConceptModel(steps, workflow, runtime, project, scenarioEditor.getScenario(), scenarioEditor.getFile(), selectedRange);
    ExtractConceptWizard conceptWizard = new ExtractConceptWizard(conceptDialogStrategy, model);

    new ExtractConceptWizardDialog(shell, conceptWizard).open();
  }

  private final class ExtractConceptWizardDialog extends WizardDialog {
    private final ExtractConceptWizard newWizard;

    private ExtractConceptWizardDialog(Shell parentShell, ExtractConceptWizard newWizard) {
      super(parentShell, newWizard);
      this.newWizard = newWizard;
      // Sets the wizard page size as width 100 and height 450.
      setPageSize(100, 450);
    }

    @Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
      Button extractButton = super.createButton(parent, id, label, defaultButton);
      // Only the Finish button is relabelled and handed to the wizard; the other dialog buttons
      // keep their default labels.
      if (id == IDialogConstants.FINISH_ID) {
        extractButton.setText("&Extract");
        newWizard.handleFinishButton(extractButton);
      }
      return extractButton;
    }
  }

  @Override
  public void run() {
    if (validate()) {
      // Validation runs first, so editors are saved only when the selection can actually be
      // extracted.
      Resources.saveAllEditors();
      startExtracting();
    }
  }

  /**
   * The event is ignored; this behaves exactly like run().
   */
  public void runWithEvent(Event event) {
    run();
  }

  private void runValidation(ExtractConceptCallback action) {
    TextSelection selection = (TextSelection) scenarioEditor.getSelectionProvider().getSelection();
    // The end offset is offset plus length; for example, a selection at offset 40 with length 25
    // is validated over 40 to 65.
    action.run(scenarioEditor.getScenario(), runtime, selection.getOffset(), selection.getOffset() + selection.getLength());
  }

  public boolean isEnabledState(TextSelection selection) {
    return validate();
  }

  private boolean validate() {
    ValidateExtractConcept validateRefactoringAction = new ValidateExtractConcept();
    runValidation(validateRefactoringAction);
    return validateRefactoringAction.refactoringStatus().isOK();
  }

  @Override
  public String getText() {
    return "Extract Concept";
  }

  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
  }

  public void run(IAction action) {
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }
}
