/*
 * Hyperlink over a region of scenario text that, when opened, asks the runtime to resolve its
 * reference and opens the result in a Java editor. It supplies no link text and no type label.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.reference.Reference;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class ScenarioHyperlink implements IHyperlink {
	private IRegion region;
	private final Reference reference;
	private final RuntimeLanguage<?> runtime;

	public ScenarioHyperlink(IRegion region, Reference reference, RuntimeLanguage runtime) {
		this.region = region;
		this.reference = reference;
		this.runtime = runtime;
	}

	public IRegion getHyperlinkRegion() {
		return region;
	}

	public String getHyperlinkText() {
		return null;
	}

	public String getTypeLabel() {
		return null;
	}

	public void open() {
    openClass(reference);
	}

	private void openJavaElement(IJavaElement element) {
		try {
			// Any failure while opening, checked or unchecked, is rethrown as a RuntimeException.
			JavaUI.openInEditor(element);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

  private void openClass(Reference element) {
  	// The resolved object must be an IJavaElement; anything else fails with ClassCastException.
  	openJavaElement((IJavaElement) runtime.resolveReference(element));
  }
}
