/*
 * Rephrases a precondition as one undoable composite change. The change can alter the parameter
 * lists of its setup and teardown methods, rename the Java type behind it, and rewrite the step
 * text in scenarios of the project. renameAndRephrase trims the new sentence and clears the
 * plugin's pending rename name. It then fills a CompositeChange in order with signature changes, a
 * type rename and a scenario search-and-replace, and finally validates and runs it with the
 * refactoring undo manager. Each refactoring is checked for fatal errors before its change is
 * created, and the participant's static replace strategy is set both during scenario replacement
 * and in the monitor's done.
 */
package com.thoughtworks.twist.language.java.actions;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.refactoring.ParameterInformation;
import com.thoughtworks.twist.core.refactoring.ParameterInfos;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.DefaultParameterInfos;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.PreconditionRephraseUtil;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RenameRephraseRefactoringAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.TwistChangeMethodSignatureParticipant;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.TwistQueryParticipant;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditonRephraseElementProvider;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.rename.JavaRenameProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameTypeProcessor;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

public class PerformRenameRephraseRefactoring implements RenameRephraseRefactoringAction {
	private RuntimeLanguage<IJavaElement> runtime;
	private PreconditonRephraseElementProvider elementProvider;
	private IProject project;

    public PerformRenameRephraseRefactoring(RuntimeLanguage runtime,
    		PreconditonRephraseElementProvider preconditionRephraseElementProvider,
            IProject project) {
        this.runtime = runtime;
        this.elementProvider = preconditionRephraseElementProvider;
        this.project = project;
    }
    
	public void renameAndRephrase(RephraseResult result) {
        String newName = getElementSentence(result);
        // A cancelled dialog yields null, so no change is built and the plugin's rename name is
        // left untouched.
        if (newName == null) {
        	return;
        }
        
        IProgressMonitor pm = constructRefactoringMonitor();
		CompositeChange finalCompositeChange = new CompositeChange("Rephrase refactoring");
        try {
            // The pending rename name held by the plugin is cleared before any change is built.
            TwistCorePlugin.getDefault().setNewRenameName("");
            // Changes are added in this order, so within the composite the signature changes
            // precede the type rename and the scenario edits.
            addRephraseChanges(result, pm, finalCompositeChange);
            createRenameChange(result, pm, finalCompositeChange);
            performRenameRephrase(finalCompositeChange, pm);
        }
        catch (CoreException e) {
            throw new RuntimeException(e);
        }
	}
	
    private String getElementSentence(RephraseResult result) {
        if (result.doIt) {
            return result.newSentence.trim();
        }
        return null;
    }
    
	private void addRephraseChanges(RephraseResult result, IProgressMonitor pm,
			CompositeChange finalCompositeChange) throws CoreException {
		// Signatures change only when the parameter count differs. For example, a sentence with
		// one parameter rephrased to one with two gives counts 2 and 1, so both methods are
		// rewritten. A wording change that keeps the count returns here, even if parameters move.
		if(parameterCountUnchanged(result.newSentence, result.oldSentence)) {
			return;
		}
		PreconditionRephraseUtil rephraseUtil = new PreconditionRephraseUtil(elementProvider);
		try {
			// Both branches add the same two signature changes; only their order within the
			// composite differs.
			if (rephraseUtil.isSetupMethodBeforeTeardown(result)) {
				createRephraseChange(result, pm, elementProvider
						.getReferenceOfTearDownMethodInCode(runtime), finalCompositeChange);
				createRephraseChange(result, pm, elementProvider
						.getReferenceOfSetupMethodInCode(runtime), finalCompositeChange);
			}
			else {
				createRephraseChange(result, pm, elementProvider
						.getReferenceOfSetupMethodInCode(runtime), finalCompositeChange);
				createRephraseChange(result, pm, elementProvider
                        .getReferenceOfTearDownMethodInCode(runtime), finalCompositeChange);
			}	
		} catch (ElementResolutionException e) {
			// An unresolvable setup or teardown reference becomes an unchecked exception before
			// any change has been run.
			throw new RuntimeException(
					"SetUp or tearDown methods could not be found in the class", e);
		}
	}
	
	private void createRenameChange(RephraseResult result,
			IProgressMonitor pm, CompositeChange compositeChange) throws CoreException {
		IJavaElement element = getJavaElement();
		String oldName = result.oldSentence.trim();
		String newName = result.newSentence.trim();
		// Class names are compared, not sentences. When both sentences yield the same class name,
		// a type rename would change nothing, so only the scenario text is replaced.
		if (camelCasedName(element, newName).equals(camelCasedName(element, oldName))) {
			replaceInScenarios(oldName, result, compositeChange, project);
			return;
		}
		RenameRefactoring renameRefactoring = createRenameRefactoring(element,
				camelCasedName(element, newName));
		// A fatal status throws before anything is added to the composite, so a failed check
		// leaves nothing partly applied.
		validateFatalErrors(renameRefactoring, pm);
		compositeChange.add(renameRefactoring.createChange(pm));
		replaceInScenarios(oldName, result, compositeChange, project);
	}

	private void replaceInScenarios(String stepToRephrase,
			RephraseResult result, CompositeChange compositeChange, IProject iProject) throws CoreException {
		// The participant strategy is static and shared by every later refactoring.
		TwistChangeMethodSignatureParticipant.setReplaceStrategy(TwistChangeMethodSignatureParticipant.SEARCH_AND_REPLACE);
        // A fresh participant is created on each call; only the replace strategy is shared,
        // because it is static.
        TwistChangeMethodSignatureParticipant methodSignatureParticipant = 
        					new TwistChangeMethodSignatureParticipant();
        // The matcher recomputes the element's reference on every call and compares references by
        // name alone, so any reference with the same name matches.
        TwistQueryParticipant.WorkflowStepMatcher referenceMatcher = new  TwistQueryParticipant.WorkflowStepMatcher() {
			public boolean matches(Reference reference) {
                return elementProvider.referenceOfElementInCode(runtime).getName()
                        .equals(reference.getName());
            }
        };
        // The overload check is computed once before the search and handed to the participant
        // along with the old step text.
        boolean preconditionOverloaded = new PreconditionRephraseUtil(elementProvider).isPreconditionOverloaded();
        methodSignatureParticipant.searchAndReplacePrecondition(compositeChange, result,
                        stepToRephrase, iProject, referenceMatcher, preconditionOverloaded);
	}

	private void createRephraseChange(RephraseResult result, IProgressMonitor pm,
			IJavaElement method, CompositeChange compositeChange) throws CoreException {
		ProcessorBasedRefactoring refactoring = createRephraseRefactoring(result, method);
		validateFatalErrors(refactoring, pm);
		compositeChange.add(refactoring.createChange(pm));
	}

	private ProcessorBasedRefactoring createRephraseRefactoring(RephraseResult result,
			IJavaElement method) throws JavaModelException {
		// The cast requires the resolved setup or teardown element to be an IMethod.
		ChangeSignatureProcessor processor = new ChangeSignatureProcessor((IMethod) method);
		List<ParameterInfo> parameterInfos = processor.getParameterInfos();
		List<ParameterInformation> infos = result.parameters.parameterInfos();
		// The processor's current parameter list is wrapped as defaults, and each
		// ParameterInformation from the dialog result then applies itself to them.
		ParameterInfos defaultParameterInfos = new DefaultParameterInfos(parameterInfos);
		handleParameters(infos, defaultParameterInfos);
		// The method keeps its current name; only its parameters are changed.
		processor.setNewMethodName(method.getElementName());
		ProcessorBasedRefactoring refactoring = new ProcessorBasedRefactoring(processor);
		return refactoring;
	}

	private boolean parameterCountUnchanged(String newSentence, String oldSentence) {
		// Equal counts, including zero on both sides, count as unchanged.
		if(getParameters(newSentence).size() == getParameters(oldSentence).size()) {
			return true;
		}
		return false;
	}

	private void handleParameters(List<ParameterInformation> infos,
			ParameterInfos defaultParameterInfos) {
		for (ParameterInformation parameterInformation : infos) {
			parameterInformation.updateParameterInfo(defaultParameterInfos);
		}
	}

	private List<Parameter> getParameters(String name) {
        // Parameters are counted by parsing the sentence as a simple list item and collecting its
        // Parameter fragments.
        return new SimpleListItemParser().parseSimpleListItem(name).collect(Parameter.class);
    }

    private RenameRefactoring createRenameRefactoring(IJavaElement element, String newClassName) {
        JavaRenameProcessor processor = getProcessor(element);
        processor.setNewElementName(newClassName);
        RenameRefactoring renameRefactoring = new RenameRefactoring(processor);
        return renameRefactoring;
    }

    private String camelCasedName(IJavaElement element, String name) {
        Sentence sentence = new SimpleListItemParser().parseSimpleListItem(name);
        return runtime.language().toClassName(sentence);
    }

    private JavaRenameProcessor getProcessor(IJavaElement element) {
        return renameJavaType((IType) element);
    }

    private IJavaElement getJavaElement() {
        Reference reference = elementProvider.referenceOfElementInCode(runtime);
        return (IJavaElement) runtime.resolveReference(reference);
    }

    private JavaRenameProcessor renameJavaType(IType type) {
        return new RenameTypeProcessor(type);
    }
	
    private void performRenameRephrase(Change change, IProgressMonitor pm)
			throws CoreException {
		// Validation data is initialized once on the whole composite, after all parts are added,
		// so edits to any affected resource before execution are detected.
		change.initializeValidationData(pm);
		PerformChangeOperation op = new PerformChangeOperation(change);
        // One undo step covers the signature changes, the type rename and the scenario edits
        // together.
        op.setUndoManager(RefactoringCore.getUndoManager(), "Rephrase refactoring");
        op.run(pm);
	}

    private void validateFatalErrors(Refactoring refactoring, IProgressMonitor pm)
			throws CoreException {
		RefactoringStatus checkAllConditions = refactoring.checkAllConditions(pm);
		if (checkAllConditions.hasFatalError()) {
			throw new RuntimeException(
					"Preconditions for refactoring not satisfied. To preview what was wrong, " +
					"please refactor the java method name instead.");
		}
	}

    private IProgressMonitor constructRefactoringMonitor() {
        // The editor refresh and the strategy reset in done happen only when the operation calls
        // done on this monitor.
        IProgressMonitor pm = new NullProgressMonitor() {
        	@SuppressWarnings("synthetic-access")
			public void done() {
                // The strategy is set back to its default, so that later signature changes in
                // Java rewrite the scenarios again.
                Resources.refreshScenarioEditors();
                TwistChangeMethodSignatureParticipant.setReplaceStrategy(TwistChangeMethodSignatureParticipant.SEARCH_AND_REPLACE);
            }
        };
        return pm;
    }
}
