package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.DocumentModifier;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.resolver.ParameterGuessor;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;
import com.thoughtworks.twist.language.core.ISourceModifier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * Pushes the steps selected in the editor down to code: a new method of their fixture calls the
 * steps' methods, and one new step that binds to it takes their place in the scenario.
 */
public class PushToImplementationRefactoring extends Refactoring {
	public static final String NEW_LINE = "\n";
	private static final String INDENT = "\t";
	private final IRegion region;
	private final Editor editor;
	private final Language language;
	private final ISourceModifier<IJavaElement> sourceModifier;
	private final RuntimeLanguage<?> runtime;
	/**
	 * Starts empty. checkFinalConditions and createChange read it, so setNewWorkflowStep must come
	 * before them.
	 */
	private String newWorkflowStep = "";

	public PushToImplementationRefactoring(IRegion region, Editor editor, Language language, ISourceModifier<IJavaElement> sourceModifier, RuntimeLanguage<?> runtime) {
		this.region = region;
		this.editor = editor;
		this.language = language;
		this.sourceModifier = sourceModifier;
		this.runtime = runtime;
	}

	@Override
	public String getName() {
		return "Push To Implementation";
	}

	/**
	 * Whether the selection is steps of one workflow, no concepts, implemented in one fixture.
	 */
	public boolean canPushToImplementation() {
		// The monitor is not used by checkInitialConditions, so null is passed.
		return checkInitialConditions(null).isOK();
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		ValidationOfPushToImplementation validation = new ValidationOfPushToImplementation();
		validation.run(editor.getScenario(), runtime, start(), end());
		return validation.refactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) {
		List<String> errors = new ArrayList<String>();
		// Only the first reason the language gives is shown. A rejection with no reason shows
		// "Invalid step".
		return isValidMethod(newWorkflowStep, errors) ? new RefactoringStatus() : RefactoringStatus.createFatalErrorStatus(errors.isEmpty() ? "Invalid step" : errors.get(0));
	}

	/**
	 * Whether the step makes a valid method name; the reasons it does not go into the errors.
	 */
	public boolean isValidMethod(String workflowStep, final List<String> errors) {
		// The step is parsed as a list item first, as in methodName, so the name checked is the
		// name created.
		return language.isValidMethodName(new SimpleListItemParser().parseSimpleListItem(workflowStep), new LanguageValidationCallback() {
			public void invalidIdentifier(String text, String reason) {
				errors.add(reason);
			}
		});
	}

	public void setNewWorkflowStep(String newWorkflowStep) {
		this.newWorkflowStep = newWorkflowStep;
	}

	/**
	 * The method the step would make, as its source.
	 */
	public String getPreviewText(String workflowStep) {
		DefaultPushToImplementationAction steps = selectedSteps();
		// The selection is read again from the editor's scenario on every call.
		ParameterRefactoringHelper helper = new ParameterRefactoringHelper(workflowStep, language, steps.references, editor.getElementResolver());
		StringBuilder preview = new StringBuilder(language.previewAccessSpecifiers()).append(" void ").append(methodName(workflowStep)).append("(")
				.append(ParameterGuessor.java().parametersForSignature(helper.getParameters())).append(") {").append(NEW_LINE);
		for (String line : helper.methodBody().split(NEW_LINE)) {
			// Each body line is indented by one tab and empty lines are dropped. For example, the
			// body "a();\n\nb();" gives "\ta();\n\tb();\n".
			preview.append(line.length() == 0 ? "" : INDENT + line + NEW_LINE);
		}
		return preview.append("}").toString();
	}

	@Override
	public Change createChange(IProgressMonitor pm) {
		DefaultPushToImplementationAction steps = selectedSteps();
		final ParameterRefactoringHelper helper = new ParameterRefactoringHelper(newWorkflowStep, language, steps.references, editor.getElementResolver());
		final FixtureSourceModifier<IJavaElement> fixture = sourceModifier.resolveFixture(steps.className);
		final String methodName = methodName(newWorkflowStep);
		// A one-element holder lets createMethod hand the method it creates to deleteMethod, which
		// removes it.
		final IJavaElement[] method = new IJavaElement[1];
		Change deleteMethod = new RunnableChange(new Runnable() {
			public void run() {
				sourceModifier.delete(method[0]);
				fixture.saveFixture();
			}
		}, null);
		// deleteMethod, which deletes the method made here and saves the fixture, is handed to
		// this change.
		Change createMethod = new RunnableChange(new Runnable() {
			public void run() {
				method[0] = fixture.createPublicMethod(void.class.getName(), methodName, helper.methodBody(), declarations(helper.getParameters()));
				fixture.saveFixture();
			}
		}, deleteMethod);
		CompositeChange change = new CompositeChange(getName());
		// The method is created first, then the scenario is rewritten, and the editors are
		// refreshed last.
		change.add(createMethod);
		// The steps are worked out on the editor's scenario; the new step takes their place in the
		// file.
		change.add(scenarioChange(steps.createWorkflowStep(newWorkflowStep).workflowStep()));
		change.add(new RefreshUIChange());
		return change;
	}

	/**
	 * The steps in their place, written on a copy of the scenario so that the editor's model
	 * changes only when the file does.
	 */
	private Change scenarioChange(String workflowStep) {
		final TextFileChange change = new TextFileChange(getName(), editor.getFile());
		Scenario scenario = new ScenarioParser().parse(editor.getScenario().markedupText());
		scenario.pushToImplementation(runtime, start(), end(), new DefaultPushToImplementationAction(language), new DocumentModifier() {
			public void modify(int actualOffset, int length, String replacementText) {
				// setEdit replaces the change's edit, so only the last modification reported is
				// kept.
				change.setEdit(new ReplaceEdit(actualOffset, length, replacementText));
			}
		}, workflowStep);
		return change;
	}

	private DefaultPushToImplementationAction selectedSteps() {
		DefaultPushToImplementationAction steps = new DefaultPushToImplementationAction(language);
		steps.run(editor.getScenario(), runtime, start(), end());
		return steps;
	}

	private String methodName(String workflowStep) {
		return language.toMethodName(new SimpleListItemParser().parseSimpleListItem(workflowStep));
	}

	private static String[] declarations(List<ParameterDeclaration> parameters) {
		String[] declarations = new String[parameters.size()];
		for (int i = 0; i < declarations.length; i++) {
			// One declaration per parameter, in the helper's order.
			declarations[i] = parameters.get(i).toCode();
		}
		return declarations;
	}

	private int start() {
		return region.getOffset();
	}

	private int end() {
		// Exclusive end: offset 10 with length 5 gives 15.
		return region.getOffset() + region.getLength();
	}
}
