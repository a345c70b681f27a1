package com.thoughtworks.twist.eclipse.ui.perspectives;

import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.ui.datatable.ParameterTableView;
import com.thoughtworks.twist.eclipse.ui.views.ConceptView;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioAnalyzerView;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioExecutionView;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView;
import com.thoughtworks.twist.eclipse.ui.views.stacktrace.StackTraceView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class TwistPerspectiveTest {

	@Test
	public void eachViewOfThePerspectiveOpensWithItsOwnPart() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Each view is opened with its class name as the view id. isInstance fails if that id
		// gives a part of another class.
		for (Class<?> view : new Class<?>[] { ScenarioView.class, SavedFiltersView.class, ConceptView.class, ScenarioExecutionView.class,
				StackTraceView.class, ParameterTableView.class, ScenarioAnalyzerView.class }) {
			IViewPart part = page.showView(view.getName());
			assertTrue(view.getName() + " opens as " + part, view.isInstance(part));
		}
	}
}
