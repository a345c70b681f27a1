/*
 * Fills the execution table's context menu each time it opens, with working execution actions and
 * disabled placeholder entries. It reads the table's current selection and SuiteResults input, so
 * each showing needs a new instance. The navigation entry comes from the language action factory
 * for the results' project and that project's runtime language.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;

public class ExecutionListContextMenu {

    private final IMenuManager manager;
    private final TableViewer tableViewer;
    /**
     * Taken from the table input, which must be a SuiteResults; its project drives the language
     * lookup.
     */
    private SuiteResults executionResults;

    public ExecutionListContextMenu(IMenuManager manager,
            TableViewer tableViewer) {
        this.manager = manager;
        this.tableViewer = tableViewer;
        this.executionResults = (SuiteResults) tableViewer.getInput();
    }

    public void show() {

        // This action is built without a label, so its text, command id and icon are all set here.
        Action action = new ExecuteSelectedScenariosAction(tableViewer.getSelection());
        action.setText("&Execute Selected Scenarios");
        action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.ExecuteScenario");
        action.setImageDescriptor(ImageDescriptor.createFromImage(TwistPlugin.getDefault()
                .getTwistImageRegistry().get("execute_scenario_action")));
        manager.add(action);
        IProject project = executionResults.getProject();
        // The project's runtime language decides which factory supplies the navigation action.
        LanguageActionFactory factory = new TwistLanguageRegistry().actionFactoryForProject(
        	project, TwistCorePlugin.getDefault().runtimeLanguageFor(project));
        action = factory.navigationAction();
        // The navigation action is added to the menu but disabled.
        action.setEnabled(false);
        manager.add(action);
        // This DefaultAction and the later ones are disabled placeholders that fill out the menu
        // layout.
        action = new DefaultAction("&Quick Fix");
        action.setEnabled(false);
        manager.add(action);

        manager.add(new Separator());

        // Disabled when the input has no results or none of them failed; building it also resolves
        // the project from the first result.
        action = new ExecuteFailingScenariosAction(tableViewer);
        manager.add(action);

        manager.add(new Separator());

        action = new DefaultAction("&Rename");
        action.setEnabled(false);
        manager.add(action);

        action = new DefaultAction("&Extract Concept");
        action.setEnabled(false);
        manager.add(action);

        action = new DefaultAction("&Change Signature");
        action.setEnabled(false);
        manager.add(action);

        action = new DefaultAction("&Search Usage");
        action.setEnabled(false);
        manager.add(action);

        manager.add(new Separator());

        action = new DefaultAction("&Cut");
        // With the standard edit command ids, the menu shows the usual key bindings for these
        // disabled entries.
        action.setActionDefinitionId("org.eclipse.ui.edit.cut");
        action.setEnabled(false);
        manager.add(action);

        action = new DefaultAction("C&opy");
        action.setActionDefinitionId("org.eclipse.ui.edit.copy");
        action.setEnabled(false);
        manager.add(action);

        action = new DefaultAction("&Paste");
        action.setActionDefinitionId("org.eclipse.ui.edit.paste");
        action.setEnabled(false);
        manager.add(action);
    }
}
