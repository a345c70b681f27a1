/*
 * Generates a precondition's setUp and tearDown methods in the fixture class named after the
 * precondition, then opens that class in a Java editor. The class name comes from the runtime
 * language's conversion of the precondition's method sentence. The fixture modifier for that name
 * is resolved once, in the constructor, and both methods are created through it. Both methods take
 * the precondition's parameters as strings. The created elements are kept so that undo can delete
 * them.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.ParametersAsStrings;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.reference.PreconditionClassReference;
import com.thoughtworks.twist.core.utils.CollectionsUtils;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;

public class AddPreconditonsMethodsOperation extends AbstractLanguageQuickAssistOperation {
    private final Precondition precondition;
    /**
     * Holds the generated setUp method for undo, and stays null until createLanguageElement runs.
     */
    private IJavaElement createSetUpMethod;
    /**
     * Holds the generated tearDown method for undo, and stays null until createLanguageElement
     * runs.
     */
    private IJavaElement createTearDownMethod;
    private FixtureSourceModifier<IJavaElement> fixtureModifier;
    private String precondtionName;

    public AddPreconditonsMethodsOperation(Precondition aPrecondtion, IDocument document, RuntimeLanguage<IJavaElement> runtime, IProject project, final Presentation presentation) {
        super("Add setUp/tearDown methods",  document, runtime, project, presentation);
        this.precondition = aPrecondtion;
		// The fixture is resolved here, at construction, so every method lands in the class named
		// by this conversion.
		this.precondtionName = runtime.language().toClassName(precondition.asMethodSentence());
        this.fixtureModifier = sourceModifier.resolveFixture(precondtionName);
    }

    protected void createLanguageElement() {
        List<Parameter> parameters = precondition.parameters();
        createPreconditionMethods(parameters);
        // Looks up the same class by name with no arguments, so the editor opens the fixture that
        // was just modified.
        IJavaElement javaElement = runtime.resolveReference(new PreconditionClassReference(precondtionName,new String[0]));
        try {
            JavaUI.openInEditor(javaElement);
        } catch (Exception e) {}
    }

    private void createPreconditionMethods(List<Parameter> parameters) {
    	// Each Parameter is mapped to a string through ParametersAsStrings. The setUp and tearDown
    	// methods then get an identical parameter list.
    	Collection<String> parameterStrings = CollectionsUtils.map(parameters, new ParametersAsStrings());
        Sentence setUpMethodFragment = precondition.toSetupMethodName(runtime.language());
		createSetUpMethod = createPublicMethod(parameterStrings, setUpMethodFragment, GENERATED_SETUP_COMMENT);
        Sentence tearDownMethodFragment = precondition.toTearDownMethodName(runtime.language());
		createTearDownMethod = createPublicMethod(parameterStrings, tearDownMethodFragment, AbstractLanguageQuickAssistOperation.GENERATED_TEARDOWN_COMMENT);
    }

	/**
	 * Turns the sentence into a method name through the runtime language. The method is then
	 * created with return type "void" and an empty body.
	 */
	private IJavaElement createPublicMethod(Collection<String> parameterStrings, Sentence preconditionMethod, String methodBody) {
    	String methodName = runtime.language().toMethodName(preconditionMethod);
    	return fixtureModifier.createPublicMethod(void.class.getName(), methodName, "", parameterStrings.toArray(new String[] {}));
	}

    /**
     * deleteElement skips either method that was never created, for example when creation failed
     * partway.
     */
    protected void undo(IProgressMonitor monitor) {
        deleteElement(createSetUpMethod);
        deleteElement(createTearDownMethod);
    }
    
	public String actionString() {
		return "Add precondition methods";
	}

}
