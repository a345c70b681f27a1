package com.thoughtworks.twist.eclipse.ui.views;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.tests.Workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ScenarioViewTest {

	@Test // G1: "Manual Scenarios" with an empty filter box keeps exactly the project's manual scenarios
	public void manualScenariosWithAnEmptyFilterShowsTheManualScenariosOnly() throws Exception {
		IProject project = Workbench.twistProject("scenario-view-manual");
		ScenarioView view = (ScenarioView) Workbench.page().showView(ScenarioView.VIEW_ID);
		Button manual = null;
		// The check box sits two composites above the tree.
		for (Button box : Workbench.find(view.getViewer().getTree().getParent().getParent(), Button.class)) {
			if ("Manual Scenarios".equals(box.getText())) {
				manual = box;
			}
		}
		try {
			Workbench.write(project, "scenarios/by hand.scn", "h1. By hand\nType: Manual\n");
			Workbench.write(project, "scenarios/automated.scn", "h1. Automated\n");
			manual.setSelection(true);
			// In SWT, setSelection fires no Selection event, so the listener is notified by hand.
			manual.notifyListeners(SWT.Selection, null);
			Workbench.spin(300);
			view.getViewer().expandAll();
			List<String> shown = new ArrayList<String>();
			for (TreeItem item : view.getViewer().getTree().getItems()) {
				// Only the children of this project's node are collected.
				if (item.getText().equals(project.getName())) {
					for (TreeItem scenario : item.getItems()) {
						shown.add(scenario.getText());
					}
				}
			}
			assertEquals("[by hand]", shown.toString());
		} finally {
			// Switched off again because the view outlives this test and would keep filtering the
			// next ones.
			manual.setSelection(false);
			manual.notifyListeners(SWT.Selection, null);
			Workbench.delete(project);
		}
	}
}
