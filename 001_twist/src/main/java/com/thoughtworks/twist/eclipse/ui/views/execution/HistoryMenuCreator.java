/*
 * Handles a toolbar selection by building a new popup menu of past executions each time. Every
 * stored history becomes a numbered item with a status icon, and the history now on display is
 * disabled. Picking an item detaches the live driver from the ExecutionView and loads that stored
 * suite result. A Clear item empties both the history and the view. The menu opens just below the
 * toolbar, and each item removes its listener when it is disposed.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

import com.thoughtworks.twist.eclipse.core.ScenarioExecutionHistory;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

final class HistoryMenuCreator implements SelectionListener {

	private final ToolBar toolBar;
	private final Composite composite;
	/**
	 * Used to tell which history is shown and to reach the ExecutionView.
	 */
	private final ExecutionProgressTextComposite progressTextComposite;

	HistoryMenuCreator(ToolBar toolBar, Composite composite, ExecutionProgressTextComposite executionProgressTextComposite) {
		this.toolBar = toolBar;
		this.composite = composite;
		this.progressTextComposite = executionProgressTextComposite;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		createHistoryMenu();
	}

	private void createHistoryMenu() {
		// A new Menu is created on every selection, and each action disposes it after use.
		Menu menu = new Menu(composite.getShell());

		List<ScenarioExecutionHistory> executionHistories = TwistCorePlugin.getDefault().getExecutionHistories();
		for (ScenarioExecutionHistory history : executionHistories) {
			createMenuItem(history, menu);
		}

		addClearMenuItemIfNecessary(executionHistories, menu);
		positionMenu(menu);

	}

	private void positionMenu(Menu menu) {
		// toDisplay turns the point (0, toolbar height + 1), relative to the toolbar, into screen
		// coordinates, so the menu opens one pixel below the toolbar's bottom-left corner.
		Point p = toolBar.toDisplay(0, toolBar.getSize().y + 1);

		menu.setLocation(p);
		menu.setVisible(true);
	}

	private void addClearMenuItemIfNecessary(List<ScenarioExecutionHistory> executionHistories, Menu menu) {
		// Clear is offered only when there is history; a separator sets it apart from the entries.
		if (executionHistories.isEmpty())
			return;

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText("&Clear");
		addSelectionListener(menuItem, new ClearAction(menu));
	}

	private void createMenuItem(ScenarioExecutionHistory history, Menu menu) {

		MenuItem item = new MenuItem(menu, SWT.NONE);
		// The item already exists when getItemCount runs, so the first history gets "&1" and the
		// third gets "&3", each number doubling as a mnemonic.
		String menuText = "&" + menu.getItemCount() + " " + history.getDisplayString();
		item.setText(menuText);
		setImageOnItem(history, item);

		addSelectionListener(item, new HistorySelectionListener(menu, history.getSuiteResult()));
		// Disabling the displayed history stops it from being reloaded onto itself.
		if (progressTextComposite.isSelectedHistory(history))
			item.setEnabled(false);

	}

	private void setImageOnItem(ScenarioExecutionHistory history, MenuItem item) {
		// The passed icon is the default, and ERROR or FAIL overrides it. Any other status,
		// including INIT, keeps the passed icon.
		item.setImage(getImage("EXECUTION_PASSED"));
		SuiteExecutionResult r = history.getSuiteResult();
		if (r.status() == ExecutionStatus.ERROR) {
			item.setImage(getImage("EXECUTION_ERROR"));
		} else if (r.status() == ExecutionStatus.FAIL) {
			item.setImage(getImage("EXECUTION_FAILED"));
		}
	}

	private Image getImage(String imageNameInRegistry) {
		return TwistCorePlugin.getDefault().getTwistImageRegistry().get(imageNameInRegistry);
	}

	/**
	 * The dispose hook removes the listener when its item is disposed.
	 */
	private void addSelectionListener(final MenuItem item, final SelectionListener listener) {
		item.addSelectionListener(listener);
		item.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				item.removeSelectionListener(listener);
			}

		});
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	private final class HistorySelectionListener implements SelectionListener {
		private final SuiteExecutionResult suiteResult;
		private final Menu menu;

		private HistorySelectionListener(Menu menu, SuiteExecutionResult suiteResult) {
			this.suiteResult = suiteResult;
			this.menu = menu;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The driver is set to NONE before loading the stored result.
			getExecutionView().setDriver(ExecutionViewDriver.NONE);
			getExecutionView().updateModel(suiteResult);
			menu.dispose();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	private final class ClearAction implements SelectionListener {
		private final Menu menu;

		private ClearAction(Menu menu) {
			this.menu = menu;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// History is cleared first, then the menu is disposed, then the view is emptied.
			TwistCorePlugin.getDefault().clearExecutionHistory();
			menu.dispose();
			getExecutionView().clear();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {

		}
	}

	private ExecutionView getExecutionView() {
		return progressTextComposite.getExecutionView();
	}

}
