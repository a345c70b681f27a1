/*
 * Line action that opens the Java source behind a scenario line. Classes and methods are resolved
 * to JDT elements through the runtime language and opened with JavaUI. Extracted concepts go to a
 * separate opener, which is OpenExtractedConceptAction.NONE by default.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.language.OpenExtractedConceptAction;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;

public class JavaNavigationAction implements LineAction {
	private final RuntimeLanguage<IJavaElement> runtime;
	private final OpenExtractedConceptAction conceptsOpener;

	/**
	 * The raw runtime is assigned to a typed field without a check, so it must resolve references
	 * to IJavaElement.
	 */
	public JavaNavigationAction(RuntimeLanguage linesCollector, OpenExtractedConceptAction conceptsOpener) {
		runtime = linesCollector;
		this.conceptsOpener = conceptsOpener;
	}

	public JavaNavigationAction(RuntimeLanguage linesCollector) {
		this(linesCollector, OpenExtractedConceptAction.NONE);
	}

	private void openJavaElement(IJavaElement classReference){
		try {
			JavaUI.openInEditor(classReference);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void forClass(Reference classToResolve) {
		openJavaElement(runtime.resolveReference(classToResolve));
	}

	public void forMethod(MethodReference element) {
		openJavaElement(runtime.resolveReference(element));
	}

	private boolean isImplementedMethod(MethodReference element) {
		if (element.classReference != ClassReference.NONE) {
			return true;
		}
		return false;
	}

	public void forConcept(ExtractedListItem extractedListItem) {
		// The item is passed on unchanged, so what happens depends wholly on the opener given at
		// construction.
		conceptsOpener.open(extractedListItem);
	}
}
