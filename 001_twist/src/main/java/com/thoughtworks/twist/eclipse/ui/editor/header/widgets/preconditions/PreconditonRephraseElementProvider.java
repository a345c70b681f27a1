/*
 * Finds the code elements behind a precondition for the rephrase refactoring. The class name comes
 * from the runtime language, which converts the precondition's method sentence. setUp and tearDown
 * are looked up as MethodReferences on that class, carrying the precondition's parameters, and
 * resolved through the runtime. getSourceForClass resolves the same class name through the
 * ElementResolver and returns its source text.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.ElementResolver;

import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class PreconditonRephraseElementProvider {

	private static final String TEAR_DOWN = "tearDown";
	private static final String SET_UP = "setUp";

	private final Precondition precondition;
	private final ElementResolver elementResolver;

	public PreconditonRephraseElementProvider(Precondition precondition, ElementResolver elementResolver) {
		this.precondition = precondition;
		this.elementResolver = elementResolver;
	}

	public ClassReference referenceOfElementInCode(RuntimeLanguage runtime) {
		String className = getClassName(runtime);
		return new ClassReference(className);
	}

	private String getClassName(RuntimeLanguage runtime) {
		// The language's toClassName turns the precondition's method sentence into the class name,
		// so every lookup here uses this same derived name.
		return runtime.language().toClassName(precondition.asMethodSentence());
	}

	public IJavaElement getReferenceOfSetupMethodInCode(RuntimeLanguage<IJavaElement> runtime) {
		return referenceOfMethodInCode(runtime, SET_UP);
	}

	public IJavaElement getReferenceOfTearDownMethodInCode(RuntimeLanguage<IJavaElement> runtime) {
		return referenceOfMethodInCode(runtime, TEAR_DOWN);
	}

	private IJavaElement referenceOfMethodInCode(RuntimeLanguage<IJavaElement> runtime, String methodName) {
		List<Parameter> list = precondition.parameters();
		// Parameters keep their list order, so the method reference carries them in the order the
		// precondition declares them.
		Parameter[] parameters = list.toArray(new Parameter[list.size()]);
		MethodReference methodReference = new MethodReference(methodName, referenceOfElementInCode(runtime), parameters);
		return runtime.resolveReference(methodReference);
	}

	public String getSourceForClass(RuntimeLanguage runtime) {
		try {
			// The resolved element is cast to IType, and a JavaModelException is rethrown as an
			// unchecked RuntimeException.
			return ((IType) elementResolver.resolveClass(getClassName(runtime))).getSource();
		} catch (JavaModelException e) {
			throw new RuntimeException("Error getting class source" + e.getStackTrace());
		}
	}

}
