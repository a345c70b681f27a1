package com.thoughtworks.twist.eclipse.ui.views.smartFolders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.views.ContentAssistProcessorFactory;
import com.thoughtworks.twist.eclipse.ui.tagmanagement.TagManager;
import com.thoughtworks.twist.tests.Workbench;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SmartFoldersTest {

	static final String VIEW = "com.thoughtworks.twist.eclipse.ui.views.smartFolders.SavedFiltersView";
	private IProject project;
	private IFile smoke;
	private SavedFiltersView view;

	@Before
	public void openTheViewOnAProject() throws Exception {
		project = Workbench.twistProject("smart-folders");
		smoke = Workbench.write(project, "scenarios/login.scn", "h1. Login\nTags: smoke\n\nLogin Workflow:\n# log in as \"bob\"\n");
		Workbench.write(project, "scenarios/logout.scn", "h1. Logout\nTags: slow\n");
		Workbench.write(project, "src/LoginWorkflow.java", "public class LoginWorkflow {\n\tpublic void logInAs(String name) {\n\t}\n}\n");
		Workbench.build(project);
		// opened anew, as after making the project: an open view takes up only projects added as Twist projects
		if (Workbench.page().findView(VIEW) != null)
			Workbench.page().hideView(Workbench.page().findView(VIEW));
		view = (SavedFiltersView) Workbench.page().showView(VIEW);
		Combo projects = Workbench.find(parent(), Combo.class).get(0);
		// The project drop-down fills asynchronously, so the test waits until it holds the new
		// project.
		assertTrue(Workbench.waitUntil(5000, () -> projects.indexOf(project.getName()) >= 0));
		projects.select(projects.indexOf(project.getName()));
		// Combo.select fires no event; the listener that loads the project's tree is notified by
		// hand.
		projects.notifyListeners(SWT.Selection, new Event());
		// Both scenarios must be shown before any filter applies.
		assertTrue(Workbench.waitUntil(5000, () -> shownScenarios().equals("[login.scn, logout.scn]")));
	}

	@After
	public void closeAll() throws Exception {
		// Closes dialogs that a failed test may have left open.
		for (Shell shell : Workbench.page().getWorkbenchWindow().getShell().getShells())
			shell.close();
		Workbench.page().hideView(view);
		Workbench.delete(project);
	}

	// G3: a tag filter narrows the tree and is saved as a smart folder of the project
	@Test
	public void aTagFilterNarrowsTheScenariosAndIsSavedAsASmartFolder() throws Exception {
		// Only login.scn carries the tag "smoke".
		Workbench.find(parent(), StyledText.class).get(0).setText("smoke");
		Workbench.spin(500);
		assertEquals("[login.scn]", shownScenarios());

		// Queued before the click, because the click opens the dialog and blocks until it closes.
		whenOpen("Save filter expression", dialog -> {
			Workbench.find(dialog, Text.class).get(0).setText("Smoke tests");
			click(Workbench.find(dialog, Button.class), "&Create");
		});
		click(Workbench.find(parent(), Button.class), "Save");
		// Properties files escape a space in a key with a backslash, hence "Smoke\ tests".
		String saved = Workbench.read(project.getFile("src/saved_filters.properties"));
		assertTrue(saved, saved.contains("Smoke\\ tests=smoke"));
	}

	// G4: the view's menu action marks the selected scenario manual, then automated again
	@Test
	public void theTypeActionMarksTheSelectedScenarioManualAndBack() throws Exception {
		// The action's label follows the scenario's current type, so it is looked up again after
		// each run.
		IAction action = select(smoke, "com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId");
		assertEquals("Mark as Manual", action.getText());
		action.run();
		assertTrue(Workbench.read(smoke), Workbench.read(smoke).startsWith("h1. Login\nType: Manual\n"));
		action = select(smoke, "com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId");
		assertEquals("Mark as Automated", action.getText());
		action.run();
		// Marking it automated removes the "Type: Manual" line, so the tags line follows the title
		// again.
		assertTrue(Workbench.read(smoke), Workbench.read(smoke).startsWith("h1. Login\nTags: smoke\n"));
	}

	// G2: Manage Tags waits behind the licence check; past it, the dialog adds a tag to the selected scenario
	@Test
	public void manageTagsIsGatedAndAddsATagToTheSelectedScenario() throws Exception {
		IAction manageTags = select(smoke, "com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.SavedFilterViewTagManagementActionDelegate");
		// An array, so that the lambda can record that the notice appeared.
		boolean[] notice = new boolean[1];
		whenOpen("Invalid License Notice", dialog -> {
			notice[0] = true;
			dialog.close();
		});
		manageTags.run();
		assertTrue(notice[0]);
		assertFalse(isOpen("Manage Tags"));

		// Made directly, past the licence check, to test the dialog itself.
		new TagManager(Arrays.asList(smoke.getLocation().toFile()), Workbench.page().getWorkbenchWindow().getShell()).show(view.getTagSource());
		Shell tags = shell("Manage Tags");
		for (Group group : Workbench.find(tags, Group.class))
			if (group.getText().equals("Add Tags:")) {
				Workbench.find(group, StyledText.class).get(0).setText("regression");
				click(Workbench.find(group, Button.class), "&Add");
			}
		click(Workbench.find(tags, Button.class), "&OK");
		// The rewritten tags line has no space after "Tags:".
		assertTrue(Workbench.read(smoke), Workbench.read(smoke).startsWith("h1. Login\nTags:smoke, regression\n"));
	}

	// G5: tag content assist proposes the project's tags that start with the word at the caret
	@Test
	public void tagContentAssistProposesTheProjectsTags() throws Exception {
		TextViewer viewer = new TextViewer(view.getViewer().getControl().getParent(), SWT.SINGLE);
		viewer.setDocument(new Document("regression, sm"));
		ICompletionProposal[] proposals = ContentAssistProcessorFactory.getContentAssistProcessor(view.getTagSource())
				.computeCompletionProposals(viewer, 14);
		assertEquals(1, proposals.length);
		assertEquals("smoke (1)", proposals[0].getDisplayString());
		viewer.getControl().dispose();
	}

	// G7: the fixture explorer lists the project's fixtures with the steps that use them
	@Test
	public void theFixtureExplorerListsFixturesAndTheirSteps() throws Exception {
		select(project, "com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.FixtureExploreActionDelegate").run();
		Shell explorer = shell("Fixture explorer");
		Tree fixtures = Workbench.find(explorer, Tree.class).get(0);
		assertEquals("Login Workflow", fixtures.getItem(0).getText());
		assertEquals("log in as \"bob\"", fixtures.getItem(0).getItem(0).getText());
		explorer.close();
	}

	// G8: Project Properties opens the Twist property page of the selected project
	@Test
	public void projectPropertiesOpensTheTwistPageOfTheProject() throws Exception {
		IAction action = select(project, "com.thoughtworks.twist.eclipse.ui.views.smartFolders.actions.TwistProjectPropertiesActionDelegate");
		String[] page = new String[1];
		whenOpen("Properties for " + project.getName(), properties -> {
			// The shell's data holds the PropertyDialog that owns it.
			page[0] = ((PropertyDialog) properties.getData()).getCurrentPage().getClass().getSimpleName();
			properties.close();
		});
		action.run();
		assertEquals("TwistProjectPropertyPage", page[0]);
	}

	/** The view's own composite: the one that holds the project drop-down. */
	private Composite parent() {
		Composite parent = view.getViewer().getControl().getParent();
		// The viewer's parent need not be the view's top composite, so the walk goes up until a
		// composite holds a Combo.
		while (Workbench.find(parent, Combo.class).isEmpty())
			parent = parent.getParent();
		return parent;
	}

	/** Selects the element in the view's tree and gives the view's action with that id. */
	private IAction select(Object element, String id) {
		IAction action = viewAction(view, id);
		// a queued refresh of the tree (after a file changed) may drop the selection: made again until it stays
		Workbench.waitUntil(5000, () -> {
			view.getViewer().setSelection(new StructuredSelection(element), true);
			Workbench.spin(200);
			return !view.getViewer().getSelection().isEmpty();
		});
		return action;
	}

	/** The action that plugin.xml contributes to the view's menu, with its delegate made. */
	public static IAction viewAction(IViewPart view, String id) {
		IContributionItem item = ((IViewSite) view.getSite()).getActionBars().getMenuManager().find(id);
		// find gives null when no item has that id; the assertion message names the id.
		assertNotNull(id, item);
		return ((ActionContributionItem) item).getAction();
	}

	private String shownScenarios() {
		StringBuilder names = new StringBuilder();
		for (TreeItem item : view.getViewer().getTree().getItems())
			collect(item, names);
		return "[" + names + "]";
	}

	private static void collect(TreeItem item, StringBuilder names) {
		// Only file nodes are named; project and folder nodes are just walked through.
		if (item.getData() instanceof IFile)
			names.append(names.length() > 0 ? ", " : "").append(((IFile) item.getData()).getName());
		for (TreeItem child : item.getItems())
			collect(child, names);
	}

	public static boolean isOpen(String title) {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.isVisible() && title.equals(shell.getText()))
				return true;
		return false;
	}

	public static Shell shell(String title) {
		Shell[] found = new Shell[1];
		Workbench.waitUntil(5000, () -> {
			for (Shell shell : Workbench.page().getWorkbenchWindow().getShell().getDisplay().getShells())
				if (shell.isVisible() && title.equals(shell.getText()))
					found[0] = shell;
			return found[0] != null;
		});
		assertNotNull(title, found[0]);
		return found[0];
	}

	/**
	 * Answers the dialog with that title once the call that opens it (and waits on it) has opened it;
	 * looks again every 100 ms, for 10 s, without waiting in between.
	 */
	public static void whenOpen(String title, Consumer<Shell> answer) {
		long end = System.currentTimeMillis() + 10000;
		Runnable[] look = new Runnable[1];
		look[0] = () -> {
			// asyncExec and timerExec run on the event loop that the blocking call keeps spinning,
			// so the answer comes while that call waits.
			if (isOpen(title))
				answer.accept(shell(title));
			else if (System.currentTimeMillis() < end)
				Display.getCurrent().timerExec(100, look[0]);
		};
		Display.getCurrent().asyncExec(look[0]);
	}

	public static void click(Iterable<Button> buttons, String text) {
		for (Button button : buttons)
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		// Fails rather than doing nothing when no button has that text.
		throw new AssertionError("no button " + text);
	}
}
