/*
 * Visitor over a line's parts that sets the public isValid flag when a class or method reference
 * resolves through the given ElementResolver, or when the line holds a concept item. Nothing in
 * this class resets isValid, so once it is set to true it stays true for the rest of the
 * instance's life.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.reference.ElementResolver;
import com.thoughtworks.twist.core.reference.Reference;

public class EnablementAction implements LineAction {

  public boolean isValid;
  private ElementResolver<?> resolver;

  public EnablementAction(ElementResolver<?> resolver) {
    this.resolver = resolver;
  }

  public void forClass(Reference element) {
    resolveElement(element);
  }

  public void forMethod(MethodReference element) {
    resolveElement(element);
  }

  private void resolveElement(Reference element) {
    try {
      // isValid is set only after resolve returns; an ElementResolutionException is swallowed and
      // the flag keeps whatever value it had before.
      element.resolve(resolver);
      isValid = true;
    } catch (ElementResolutionException e) {
    }
  }

  public void forConcept(ExtractedListItem extractedListItem) {
    isValid = true;
  }
}
