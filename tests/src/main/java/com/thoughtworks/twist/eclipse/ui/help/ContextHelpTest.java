package com.thoughtworks.twist.eclipse.ui.help;

import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.tests.Workbench;

import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.junit.Test;

public class ContextHelpTest {

	@Test // H1: F1 in the Scenarios view finds the context that its help id names, with its description
	public void theScenariosViewsHelpIdResolvesToItsDescription() throws Exception {
		ScenarioView view = (ScenarioView) Workbench.page().showView(ScenarioView.VIEW_ID);
		// Asks the view's context provider for the context of the viewer's control, the widget F1
		// is pressed on in this view.
		IContext context = ((IContextProvider) view.getAdapter(IContextProvider.class)).getContext(view.getViewer().getControl());
		// Only the start of the text is compared, so further text after the description still
		// passes.
		assertTrue(context != null && context.getText().startsWith("Lists the projects that have a scenarios folder and their scenarios."));
	}
}
