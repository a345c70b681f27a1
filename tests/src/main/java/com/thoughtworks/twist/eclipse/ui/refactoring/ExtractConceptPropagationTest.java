package com.thoughtworks.twist.eclipse.ui.refactoring;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditor;
import com.thoughtworks.twist.eclipse.ui.editor.actions.StepsToExtract;
import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

public class ExtractConceptPropagationTest {

	// C1: extract concept, replacing the block in every scenario that has it
	@Test
	public void c1ExtractingAConceptReplacesTheWholeBlockInEveryScenario() throws Exception {
		IProject project = Workbench.twistProject("extract-concept");
		try {
			Workbench.write(project, "src/Shop.java", "public class Shop {\n\tpublic void enter() {\n\t}\n\n\tpublic void addToCart(String item) {\n\t}\n\n"
					+ "\tpublic void payNow() {\n\t}\n\n\tpublic void leave() {\n\t}\n}\n");
			String block = "# add to cart \"book\"\n# pay now\n# leave";
			IFile first = Workbench.write(project, "scenarios/first.scn", "Shop:\n# enter\n" + block + "\n# enter\n");
			IFile second = Workbench.write(project, "scenarios/second.scn", "Shop:\n# enter\n" + block);
			IFile third = Workbench.write(project, "scenarios/third.scn", "Shop:\n" + block + "\n# enter\n" + block + "\n");
			Workbench.build(project);
			ScenarioEditor editor = (ScenarioEditor) Workbench.open(first);

			// What the editor's Extract Concept action gives its wizard for the selected steps.
			Scenario scenario = editor.getScenario();
			// The selection starts at the block's first occurrence in first.scn (after the opening
			// "# enter") and spans exactly its three steps.
			Point selection = new Point(scenario.markedupText().indexOf(block), block.length());
			ExtractConceptModel model = new ExtractConceptModel(new StepsToExtract(scenario, selection), (List) scenario.enclosingElement(selection.x),
					TwistCorePlugin.getDefault().runtimeLanguageFor(project), project, scenario, first, selection);
			model.setConceptName("fill cart");
			model.recomputeOccurrences();
			java.util.List<String> preview = new ArrayList<String>();
			for (BlockInScenario occurrence : model.canBePropagatedOccurrences()) {
				preview.add(occurrence.toString());
			}
			Collections.sort(preview);
			assertEquals("[first (lines 3 - 5), second (lines 3 - 5), third (lines 2 - 4), third (lines 6 - 8)]", preview.toString());
			model.extractConcept();
			Workbench.build(project);

			assertEquals("Shop:\n# enter\n$ fill cart\n# enter\n", Workbench.read(first));
			// second.scn ends without a newline after the block, and the replacement keeps it that
			// way.
			assertEquals("Shop:\n# enter\n$ fill cart", Workbench.read(second));
			assertEquals("Shop:\n$ fill cart\n# enter\n$ fill cart\n", Workbench.read(third));
			assertEquals("Concept: $ fill cart\nShop:\n" + block, Workbench.read(project.getFile("ExtractedConcepts/fillCart.cpt")).trim());
			// No problem markers after the rebuild means "$ fill cart" resolves in every rewritten
			// scenario.
			assertEquals(0, project.getFolder("scenarios").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length);
		} finally {
			Workbench.delete(project);
		}
	}
}
