package com.thoughtworks.twist.eclipse.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Twist perspective: the navigation views on the left of the editor area, the execution views
 * below it. Views are named by their ids, which are their class names.
 */
public class TwistPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// The left folder takes 25% of the editor area's width, and the editor keeps the rest.
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
		left.addView("com.thoughtworks.twist.eclipse.ui.views.ScenarioView");
		left.addView("com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView");
		left.addView("com.thoughtworks.twist.eclipse.ui.views.ConceptView");
		// At 0.7 the editor area keeps the top 70% of its height, and this folder takes the bottom
		// 30%.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.7f, editorArea);
		bottom.addView("com.thoughtworks.twist.eclipse.ui.views.ScenarioExecutionView");
		bottom.addView("com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceView");
		bottom.addView("com.thoughtworks.twist.eclipse.ui.datatable.ParameterTableView");
		bottom.addView("com.thoughtworks.twist.eclipse.ui.views.ScenarioAnalyzerView");
	}
}
