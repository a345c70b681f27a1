package com.thoughtworks.twist.eclipse.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.tests.Workbench;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Concepts view and the Scenario Analyzer, opened by their ids.
 */
public class ConceptAndAnalyzerViewTest {
	private IProject project;

	@Before
	public void createProject() throws Exception {
		project = Workbench.twistProject("views");
	}

	@After
	public void deleteProject() throws Exception {
		Workbench.delete(project);
	}

	/**
	 * Depth-first, with each parent before its children, so the list follows the tree as shown.
	 */
	private static List<String> items(TreeItem[] items) {
		List<String> texts = new ArrayList<String>();
		for (TreeItem item : items) {
			texts.add(item.getText());
			texts.addAll(items(item.getItems()));
		}
		return texts;
	}

	// C10: the Concepts view shows the project's concept files, and a new one as it is written
	@Test
	public void theConceptsViewListsTheProjectsConcepts() throws Exception {
		Workbench.write(project, "ExtractedConcepts/logIn.cpt", "Concept: $ log in\nLogin Workflow:\n# press login\n");
		// logIn.cpt exists before the view opens. logOut.cpt and a.scn are written afterwards, to
		// check that the view takes up later changes.
		ConceptView view = (ConceptView) Workbench.page().showView(ConceptView.VIEW_ID);
		Workbench.write(project, "ExtractedConcepts/logOut.cpt", "Concept: $ log out\nLogin Workflow:\n# press logout\n");
		Workbench.write(project, "scenarios/a.scn", "W:\n# a\n");
		// Gives the view time to react to the files written after it opened, before the tree is
		// read.
		Workbench.spin(500);
		view.getViewer().expandAll();
		List<String> items = items(view.getViewer().getTree().getItems());
		// The project node comes first, then its concepts. a.scn is absent because only concept
		// files are listed.
		assertEquals(Arrays.asList("views", "log in", "log out"), items);
	}

	private static void press(Composite parent, String label) {
		for (Button button : Workbench.find(parent, Button.class))
			if (button.getText().equals(label))
				button.notifyListeners(SWT.Selection, new Event());
	}

	private static List<String> labels(Composite parent) {
		List<String> texts = new ArrayList<String>();
		for (Label label : Workbench.find(parent, Label.class))
			texts.add(label.getText());
		return texts;
	}

	// C11: the Scenario Analyzer finds the block of steps that the open scenario's project repeats, filtered by occurrences
	@Test
	public void theScenarioAnalyzerFindsRepeatedStepsOfTheProject() throws Exception {
		String block = "# open the shop\n# log in\n";
		IFile first = Workbench.write(project, "scenarios/first.scn", "Shop Workflow:\n" + block + "# buy a book\n");
		Workbench.write(project, "scenarios/second.scn", "Shop Workflow:\n# pay\n" + block);
		Workbench.write(project, "scenarios/third.scn", "Shop Workflow:\n" + block);
		Workbench.open(first);
		// An open analyzer is hidden so that showView makes a new one for the open scenario's
		// project. It is shown again at the end if it was open before.
		IViewPart open = Workbench.page().findView(ScenarioAnalyzerView.class.getName());
		if (open != null)
			Workbench.page().hideView(open);
		IViewPart view = Workbench.page().showView(ScenarioAnalyzerView.class.getName());
		// The field is private. It is read only to reach the view's composite through the label's
		// parent.
		Field label = ScenarioAnalyzerView.class.getDeclaredField("resultCountLabel");
		label.setAccessible(true);
		Composite composite = ((Label) label.get(view)).getParent();
		assertTrue(labels(composite).toString(), labels(composite).contains("views"));

		press(composite, "&Analyze");
		Workbench.waitForJobs();
		List<String> found = labels(composite);
		// The two-step block appears in all three scenarios, giving one group. "buy a book"
		// appears once, so it is not part of the group.
		assertTrue(found.toString(), found.contains("Contains 1 groups across 3 scenarios."));
		assertTrue(found.toString(), found.toString().contains("open the shop") && found.toString().contains("log in"));
		assertTrue(found.toString(), !found.toString().contains("buy a book"));

		// A minimum of 4 occurrences is more than the block's 3, so its group must drop out.
		Workbench.find(composite, Text.class).get(0).setText("4");
		press(composite, "&Filter");
		Workbench.spin(300);
		assertTrue(labels(composite).toString(), !labels(composite).toString().contains("open the shop"));
		Workbench.page().hideView(view);
		if (open != null)
			Workbench.page().showView(ScenarioAnalyzerView.class.getName());
	}
}
