/*
 * Shows a list of scenarios as rows in a titled group, each row with the scenario icon, the
 * scenario's name and the Scenario object attached to the row. Each call to showFor rebuilds the
 * table from scratch. The clear method, and an empty list passed to showFor, leave a single
 * placeholder row in place of a blank table.
 */
package com.thoughtworks.twist.eclipse.ui.views.explore;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ScenariosForSelectedStepViewer {
	private final Table table;

	public ScenariosForSelectedStepViewer(Composite parent) {
		Group scenarioGroup = new Group(parent, SWT.NONE);
		// This one GridData instance is also the table's layout data below, so the group and the
		// table both fill and grab space in the same way.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scenarioGroup.setLayoutData(gridData);
		scenarioGroup.setLayout(new GridLayout(1, false));
		scenarioGroup.setText("Usages:");
		table = new Table(scenarioGroup, SWT.SINGLE | SWT.MULTI);
        table.setLayoutData(gridData);
        table.setLayout(new GridLayout(1, false));
	}

	public void showFor(List<Scenario> scenarios) {
		ImageRegistry imageRegistry = TwistPlugin.getDefault()
                .getImageRegistry();
        
        // clearAll resets the items' contents and removeAll then drops the rows, so rows from an
        // earlier step never mix with the new list.
        table.clearAll();
        table.removeAll();
        for (Scenario scenario : scenarios) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setImage(imageRegistry.get("scenario_icon"));
			item.setText(scenario.getName());
			// The row carries its Scenario, so code handling the table can read the scenario back
			// from the item instead of looking it up by name.
			item.setData(scenario);
		}
        // With no scenarios the loop adds nothing, so the placeholder row stands in for an empty
        // table.
        if (scenarios.isEmpty()) {
        	clear();
        }
	}

	public void clear() {
		table.clearAll();
        table.removeAll();
        TableItem item = new TableItem(table, SWT.NONE);
        item.setText("No usages");
	}

}
