/*
 * Shows the stack trace of the TestResult selected in the scenario view, one element per row of a
 * single-column table; opening a row passes its text to StackTraceUtils for navigation. As a
 * TestListener it clears the table on clear and when an execution starts, and at execution end
 * calls openFirstError on the execution view if the show-on-error preference is set. Copy is
 * offered as the global copy handler and, for error or failed results, in a context menu.
 */
package com.thoughtworks.twist.eclipse.ui.views.stacktrace;

import com.thoughtworks.twist.core.CollectionExecutionInfo;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.execution.MethodInstance;
import com.thoughtworks.twist.core.execution.TestListener;
import com.thoughtworks.twist.core.line.LineContent;
import com.thoughtworks.twist.eclipse.core.utils.SWTUtils;
import com.thoughtworks.twist.eclipse.ui.views.ScenarioView;
import com.thoughtworks.twist.eclipse.ui.views.execution.TestResult;
import com.thoughtworks.twist.eclipse.ui.views.execution.UIThreadTestListenerNotifier;
import com.thoughtworks.twist.messaging.event.ScenarioExecutionInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * This StackTraceView is responsible to display an execution stacktrace
 */
public class StackTraceView extends ViewPart implements ISelectionListener, TestListener {

	public static final String VIEW_ID = StackTraceView.class.getName();

	private TableViewer viewer;
	private Table table;

	@Override
	public void createPartControl(Composite parent) {
		createActions();
		// Creating the table also subscribes this view to scenario-view selections, which dispose
		// undoes.
		table = createNewTable(parent);
		addTableColumn(table);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		viewer = new TableViewer(table);
        viewer.setContentProvider(new StackTraceContentProvider());
        viewer.setLabelProvider(new StackTraceLabelProvider());        
		// Must follow the viewer's creation, since the global copy handler captures the viewer
		// when it is built.
		addCopyAction();
		parent.pack();
		parent.layout(true, true);
		// OpenStrategy reports the platform's open gesture on the table, single- or double-click
		// depending on user preference, and each open navigates from the selected row.
		OpenStrategy openStrategy = new OpenStrategy(table);
		openStrategy.addOpenListener(new IOpenEventListener() {
			public void handleOpen(SelectionEvent e) {
				openStacktrace();
			}
		});
	}

	private void createActions() {
	    IActionBars actionBars = getViewSite().getActionBars();
	    IToolBarManager toolBar = actionBars.getToolBarManager();
	    toolBar.add(new ToggleStackTracePopopAction());
    }

	/**
	 * Keeps the single column as wide as the table; moves are routed to the resize handler so the
	 * width is refreshed then too.
	 */
	private void addTableColumn(final Table table) {
		final TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		table.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
				controlResized(e);
			}

			public void controlResized(ControlEvent e) {
				tableColumn.setWidth(table.getSize().x);
			}
		});
	}

	private Table createNewTable(Composite parent) {
		// Scoped to the scenario view's ID, so only its selections reach selectionChanged.
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(ScenarioView.VIEW_ID, this);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		return new Table(composite, SWT.FULL_SELECTION);
	}

	private void addCopyAction() {
		initMenuWithCopyAction();
        createStackTraceCopyAction();
    }

	private void createStackTraceCopyAction() {
		IViewSite site = (IViewSite) getSite();
		IActionBars actionBars = site.getActionBars();
		// Registered under the workbench copy ID, so the standard Copy command and its key binding
		// run this action while the view is active.
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), new StackTraceCopyAction(viewer));
    }

	private void initMenuWithCopyAction() {
		MenuManager menuMgr = new MenuManager();
		// The menu is emptied before every showing, so the listener rebuilds it each time and Copy
		// reflects the current input.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new StackTraceMenuListener());
		Menu menu = menuMgr.createContextMenu(table);
		table.setMenu(menu);
	}

	@Override
	public void dispose() {
		// Removes the listener added in createNewTable so the selection service drops its
		// reference to this view.
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(ScenarioView.VIEW_ID, this);
		super.dispose();
	}

	protected void openStacktrace() {
		try {
			TestResult testResult = (TestResult) viewer.getInput();
			// Rows are the input's elements in order, so the table's selection index picks the
			// element that row displays, in its untrimmed form.
			String selectionContent = testResult.getStackTraceElements()[table.getSelectionIndex()];

			new StackTraceUtils().open(selectionContent);
        } catch (CoreException e) {
	        e.printStackTrace();
        }
	}

	@Override
	public void setFocus() {
		table.setFocus();
	}

	// ISelectionListener
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Any other selection, or one whose first element is not a TestResult, leaves the current
		// trace on screen.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object firstElement = sel.getFirstElement();
			if (firstElement instanceof TestResult)
				render(((TestResult) firstElement));
		}
	}

	private void render(TestResult result) {
		// A new input makes the viewer query the content provider again; the relayouts fit the
		// table and its composite to the new rows.
		viewer.setInput(result);
		table.getParent().layout(true, true);
		table.layout(true, true);
	}

	private void clearStackTrace() {
		// Clearing renders the shared TestResult.EMPTY rather than a null input.
		render(TestResult.EMPTY);
	}

	// TestListener
	public void clear() {
		clearStackTrace();
	}

	public static TestListener getInstance() {
		try {
			// Finds the open instance of this view and wraps it with
			// UIThreadTestListenerNotifier.decorate; any failure is rethrown unchecked.
			return UIThreadTestListenerNotifier.decorate(SWTUtils.<StackTraceView> view(StackTraceView.class));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void fail(String message, ErrorInfo errorInfo) {
	}

	@Override
	public void passCell(int tableColumns, int iterationCount, int indexColumn) {
	}

	@Override
	public void failCell(int tableColumns, int iterationCount, int indexColumn, ErrorInfo errorInfo) {
	}

	@Override
	public void lineStart(int scenarioLineIndex, LineContent executedLine) {
	}

	@Override
	public void lineEnd(int scenarioLineIndex, LineContent executedLine) {
	}

	@Override
	public void executionStart(CollectionExecutionInfo scenariosInfo) {
		// Each run starts with an empty table, so a trace from an earlier run does not linger
		// beside new results.
		clearStackTrace();
	}

	@Override
	public void scenarioStart(ScenarioExecutionInfo executionInfo, long time) {
	}

	@Override
	public void scenarioEnd(String scenarioName, long time) {
	}

	@Override
	public void errorInExecution(String stackTrace, ErrorInfo errorInfo) {
	}

	@Override
	public void error(String stackTrace, ErrorInfo errorInfo) {
	}

	@Override
	public void executionEnd(long executionEndTime) {
		if (ToggleStackTracePopopAction.isChecked())
			ScenarioView.getExecutionView().openFirstError();
		
	}

	@Override
	public void verificationFailed(String verificationFailedTrace, ErrorInfo errorInfo) {
	}

	@Override
	public void pass(String stage) {
	}

	@Override
	public void abortScenario() {
	}

	@Override
	public void methodNotFound(MethodInstance method, ErrorInfo errorInfo) {
	}

	@Override
	public void handleComment(String comment) {
	}

	@Override
	public void preconditionFixtureNotImplemented(Fixture fixture) {
	}

	@Override
	public void errorCell(int tableIndex, int rowIndex, int columnIndex, ErrorInfo errorInfo) {
	}

	@Override
	public void preconditionExecuted(ExecutionResult status, ExecutedStage method, int preconditionsSize) {
	}
	
	
	@Override
	public Object getAdapter(Class adapter) {
		// Supplies a help context provider for this view; a change mask of 0 means the context
		// never varies with selection.
		if (IContextProvider.class.equals(adapter)) return new IContextProvider() {
			@Override
			public IContext getContext(Object target) {
				return HelpSystem.getContext("com.thoughtworks.twist.help.view_stacktrace");
			}
			@Override
			public int getContextChangeMask() { return 0; }
			@Override
			public String getSearchExpression(Object target) { return null; }
		};
		return super.getAdapter(adapter);
	}
	
	/**
	 * Rebuilds the context menu on each showing, adding Copy only when the input holds a trace.
	 */
	private final class StackTraceMenuListener implements IMenuListener {
		
		@Override
		public void menuAboutToShow(IMenuManager menuManager) {
			if (hasStackTrace()) {
				menuManager.add(new StackTraceCopyAction(viewer));
			}
		}

		private boolean hasStackTrace() {
			if (viewer.getInput() != null) {
				// Only error and failed results count as having a trace, so a null input or a
				// passed result yields an empty menu.
				if (((TestResult) viewer.getInput()).isError() || ((TestResult) viewer.getInput()).isFailed()) {
					return true;
				}
			}
			return false;
		}
	}
}
