/*
 * Validates one precondition as soon as it is constructed and records the outcome in three flags
 * that callers read afterwards. It passes itself as the ValidationListener to
 * Precondition.validate, along with the project's validation model from the core plugin and -1 for
 * both line arguments. Four callbacks set a flag. Those about workflows, list item titles,
 * parameters, cycles and tables do nothing.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.CircularListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.core.resources.IProject;

public class PreconditionValidator implements ValidationListener {

  /**
   * Flags start optimistic and only flip one way: classExists and methodExists to false,
   * methodMissing to true. Nothing resets them, so each instance reports on one validation only.
   */
  private boolean classExists = true;
  private boolean methodExists = true;
  private boolean methodMissing = false;

  public PreconditionValidator(Precondition precondition, RuntimeLanguage runtime, IProject project) {
    int line = -1;
    validate(precondition, runtime, TwistCorePlugin.getDefault().validationModel(project), line);
  }

  private void validate(Precondition precondition, RuntimeLanguage runtime, ValidationModel validationModel, int line) {
    precondition.validate(runtime, validationModel, this, line, line);
  }

  public boolean preconditionClassExists() {
    return classExists;
  }

  public boolean preconditionMethodsExist() {
    return methodExists;
  }

  public boolean preconditionMethodsMissing() {
    return methodMissing;
  }

  public void unimplementedWorkflow(int lineNumber, int actualOffset, Fixture fixture) {
  }

  public void workflowTitleNotPresent(int lineNumber, int actualOffset, ListItem listItem) {
  }

  public void invalidListItem(int lineNumber, int actualOffset, ListItem listItem) {
  }

  public void invalidParameter(int lineNumber, int actualOffset, Parameter parameter) {
  }

  /**
   * An invalid precondition and a missing list item both clear methodExists, so
   * preconditionMethodsExist cannot tell them apart.
   */
  public void invalidPrecondition(int lineNumber, int actualOffset, Precondition precondition) {
    methodExists = false;
  }

  public void listItemNotFound(int lineNumber, int actualOffset, ListItem listItem) {
    methodExists = false;
  }

  /**
   * The only callback that clears classExists.
   */
  public void preconditionNotFound(int lineNumber, int actualOffset, Precondition precondition) {
    classExists = false;
  }

  /**
   * Shares its name with the getter; this callback sets the flag that the no-argument
   * preconditionMethodsMissing returns.
   */
  public void preconditionMethodsMissing(int lineNumber, int actualOffset, Precondition precondition) {
    methodMissing = true;
  }

  public void circularReferenceFound(int lineNumber, int actualOffset, CircularListItem cycle) {
  }

  public void invalidTable(String table, String message) {
  }

}
