package com.thoughtworks.twist.language.java.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.parser.SimpleListItemParser;
import com.thoughtworks.twist.core.refactoring.ParametersForRephrase;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptDialogStrategy;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RefactoringElementProvider;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseResult;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.RephraseWorkflowStepStrategy;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.DefaultRephraseConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.StepsToExtract;
import com.thoughtworks.twist.eclipse.ui.editors.Messages;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.junit.Test;

@SuppressWarnings("restriction")
public class RephraseRefactoringTest {

	private static final String SHOP = "public class Shop {\n\tpublic void addToCart(String item) {\n\t}\n\n\tpublic void payNow() {\n\t}\n}\n";

	// C4: rephrase a step; C8: then a JDT change signature still updates the steps
	@Test
	public void c4RephrasingAStepRewritesEveryUseAndTheMethodAndC8ChangeSignatureStillFollows() throws Exception {
		IProject project = Workbench.twistProject("rephrase-step");
		try {
			IFile shop = Workbench.write(project, "src/Shop.java", SHOP);
			IFile first = Workbench.write(project, "scenarios/first.scn", "Shop:\n# add to cart \"book\"\n# pay now\n");
			IFile second = Workbench.write(project, "scenarios/second.scn", "Shop:\n# add to cart \"pen\"\n# pay now\n");
			Workbench.build(project);
			ScenarioEditor editor = (ScenarioEditor) Workbench.open(first);

			rephraseStep(editor, "add to cart \"book\"", "put \"book\" in the basket");
			assertEquals("Shop:\n# put \"book\" in the basket\n# pay now\n", Workbench.read(first));
			assertEquals("Shop:\n# put \"pen\" in the basket\n# pay now\n", Workbench.read(second));
			assertTrue(Workbench.read(shop), Workbench.read(shop).contains("public void putInTheBasket(String item)"));

			IType type = JavaCore.create(project).findType("Shop");
			ChangeSignatureProcessor processor = new ChangeSignatureProcessor(type.getMethod("payNow", new String[0]));
			processor.setNewMethodName("payAt");
			processor.getParameterInfos().add(ParameterInfo.createInfoForAddedParameter("String", "time", "\"noon\""));
			ResourcesPlugin.getWorkspace().run(new PerformRefactoringOperation(new ProcessorBasedRefactoring(processor),
					CheckConditionsOperation.ALL_CONDITIONS), null);
			Workbench.build(project);
			assertEquals("Shop:\n# put \"book\" in the basket\n# pay at \"noon\"\n", Workbench.read(first));
			assertEquals("Shop:\n# put \"pen\" in the basket\n# pay at \"noon\"\n", Workbench.read(second));
			assertEquals(0, project.getFolder("scenarios").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);
		} finally {
			Workbench.delete(project);
		}
	}

	// C3: rephrase a concept from a scenario's concept step
	@Test
	public void c3RephrasingAConceptRewritesEveryUseAndTheConceptFile() throws Exception {
		IProject project = Workbench.twistProject("rephrase-concept");
		try {
			Workbench.write(project, "src/Shop.java", SHOP);
			Workbench.write(project, "ExtractedConcepts/fillCartWith.cpt", "Concept: $ fill cart with <item>\nShop:\n# add to cart <item>\n# pay now");
			IFile first = Workbench.write(project, "scenarios/first.scn", "Shop:\n$ fill cart with \"book\"\n");
			IFile second = Workbench.write(project, "scenarios/second.scn", "Shop:\n# pay now\n$ fill cart with \"pen\"\n");
			Workbench.build(project);
			ScenarioEditor editor = (ScenarioEditor) Workbench.open(first);

			Scenario scenario = editor.getScenario();
			int offset = scenario.markedupText().indexOf("fill");
			editor.getTextViewer().setSelectedRange(offset, 0);
			final ExtractedListItem[] concept = new ExtractedListItem[1];
			scenario.processLine(scenario.toVisualOffset(offset), new DefaultElementProcessor() {
				public void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
					concept[0] = extractedListItem;
				}
			});
			String oldConcept = concept[0].workflowStep(), newConcept = "buy \"book\" at once";
			RephraseResult result = new RephraseResult(true, oldConcept, newConcept, new ExtractConceptDialogStrategy(project,
					TwistCorePlugin.getDefault().languageFor(project), new StepsToExtract(concept[0].extractedSteps())).dialogResult(newConcept,
					oldConcept));
			new DefaultRephraseConceptAction(rephraseAction(editor), editor).handleResult(concept[0], result,
					scenario.referenceAt(offset, runtime(project)));
			Workbench.build(project);

			assertEquals("Shop:\n$ buy \"book\" at once\n", Workbench.read(first));
			assertEquals("Shop:\n# pay now\n$ buy \"pen\" at once\n", Workbench.read(second));
			assertTrue(project.getFile("ExtractedConcepts/buyAtOnce.cpt").exists());
			assertTrue(!project.getFile("ExtractedConcepts/fillCartWith.cpt").exists());
			assertEquals(0, project.getFolder("scenarios").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);
		} finally {
			Workbench.delete(project);
		}
	}

	/**
	 * What "Rephrase the step" does once its dialog closes with the new text: the dialog's old text
	 * and result, and the reference of the step under the caret.
	 */
	private static void rephraseStep(ScenarioEditor editor, String step, String newStep) {
		Scenario scenario = editor.getScenario();
		int offset = scenario.markedupText().indexOf(step);
		RefactoringElementProvider.OldName oldName = new RefactoringElementProvider.OldName();
		scenario.rename(offset, oldName, TwistCorePlugin.getDefault().languageFor(editor.getProject()),
				new ParametersForRephrase("", new ArrayList<>(), new ArrayList<>()));
		String oldStep = new SimpleListItemParser().parseSimpleListItem(oldName.name).text();
		RephraseResult result = new RephraseResult(true, oldStep, newStep, new RephraseWorkflowStepStrategy(TwistCorePlugin.getDefault()
				.languageFor(editor.getProject())).dialogResult(newStep, oldStep));
		rephraseAction(editor).rephrase(scenario.referenceAt(offset, runtime(editor.getProject())), result);
		Workbench.waitForJobs();
	}

	private static JavaWorkflowStepRephraseAction rephraseAction(ScenarioEditor editor) {
		return (JavaWorkflowStepRephraseAction) new TwistLanguageRegistry().actionFactoryForProject(editor.getProject(),
				runtime(editor.getProject())).workflowStepRephraseAction(Messages.getBundle(), "ChangeSignatureRefactoring.", editor);
	}

	private static RuntimeLanguage<?> runtime(IProject project) {
		return TwistCorePlugin.getDefault().runtimeLanguageFor(project);
	}
}
