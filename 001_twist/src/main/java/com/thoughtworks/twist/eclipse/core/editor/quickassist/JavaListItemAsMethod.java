/*
 * An undoable operation that adds a public void method with an empty body to a named fixture and
 * saves the fixture. The method is deleted and the fixture saved again on undo.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.IDocument;

public class JavaListItemAsMethod extends AbstractLanguageQuickAssistOperation {
    private final String methodName;
    private final String[] parameters;
    private IJavaElement newMethod;
    private FixtureSourceModifier<IJavaElement> fixtureModifier;
    
    public JavaListItemAsMethod(String methodName, String fixtureContainingMethod, IDocument document, IProject project, Presentation refreshPresentation, RuntimeLanguage runtime, String ... parameters) {
        super("Create List Item's Method",  document, runtime, project, refreshPresentation);
        this.methodName = methodName;
        // The varargs array is copied so that later changes by the caller do not alter the
        // method's signature.
        this.parameters = StringUtils.nullSafeCopy(parameters);
        // The fixture is resolved at construction, so the target class is fixed even if the
        // document changes before execution.
        this.fixtureModifier = sourceModifier.resolveFixture(fixtureContainingMethod);
    }

    protected void createLanguageElement() {
        // The created element is kept so that undo can delete exactly this method.
        newMethod = fixtureModifier.createPublicMethod(void.class.getName(), methodName, "", parameters);
        fixtureModifier.saveFixture();
    }

    protected void undo(IProgressMonitor monitor) {
        sourceModifier.delete(newMethod);
        fixtureModifier.saveFixture();
    }
    
    public String actionString() {
		return "Java List Item as Method";
	}

}
