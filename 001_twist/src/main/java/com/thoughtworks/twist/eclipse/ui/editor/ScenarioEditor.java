/*
 * An Eclipse text editor for scenario files that places a header area (toolbar, tags, a separator,
 * preconditions, scenario name) and an optional data table above the standard text area, all
 * inside one frame. createPartControl checks project migration, builds the header, and lets the
 * superclass create the ScenarioSourceViewer through createSourceViewer. The viewer holds the
 * Scenario, which every getScenario call reads. Header widgets registered in
 * childrenHavingScenarioReference are pushed the scenario and its display name by
 * notifyChildrenHavingScenarioReference on input change and refresh. Data table edits follow one
 * order: change the widget, change the scenario markup, then updateScenarioAndDataTable reloads
 * the table, persists, saves and refreshes.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TableRowSelection;
import com.thoughtworks.twist.core.VisualOffset;
import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.core.ElementResolverProvider;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.editor.DataTableEditor;
import com.thoughtworks.twist.eclipse.core.editor.EditorInteractionListener;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.action.CommentListItemAction;
import com.thoughtworks.twist.eclipse.core.editor.action.EditorActionFactory;
import com.thoughtworks.twist.eclipse.core.editor.action.PopulateContextMenu;
import com.thoughtworks.twist.eclipse.core.editor.action.ToggleScenarioTypeEditorAction;
import com.thoughtworks.twist.eclipse.core.editor.contentassist.PreconditionContentAssistProcessor;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.InlineReportTestListener;
import com.thoughtworks.twist.eclipse.core.editor.table.actions.InsertExistingTableAction;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.table.wizards.insertnew.InsertNewTableAction;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.core.views.TagsInProject;
import com.thoughtworks.twist.eclipse.core.widgets.BulkChangeListener;
import com.thoughtworks.twist.eclipse.core.widgets.EditorWidgetArea;
import com.thoughtworks.twist.eclipse.core.widgets.Line;
import com.thoughtworks.twist.eclipse.core.widgets.ScenarioNameWidget;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.datatable.AddParameterToDataTableAction;
import com.thoughtworks.twist.eclipse.ui.datatable.InsertNewDataTableAction;
import com.thoughtworks.twist.eclipse.ui.datatable.ParameterTableView;
import com.thoughtworks.twist.eclipse.ui.datatable.UseSelectedParameterInDataTable;
import com.thoughtworks.twist.eclipse.ui.editor.actions.BoldAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ExecuteScenarioAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ExtractConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.FindLanguageReferencesAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.H1Action;
import com.thoughtworks.twist.eclipse.ui.editor.actions.InlineConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ItalicAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.OrganizeFixturesInScenarioAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.PushToImplementationRefactoringAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.RefactorConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.RephraseAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.TwistMoveLineEndAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.TwistSelectionLineEndAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.insert.InsertListAction;
import com.thoughtworks.twist.eclipse.ui.editor.datatable.DataTableWidget;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditionActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.PreconditionsContainer;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags.TagActionFactory;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags.TagsContainer;
import com.thoughtworks.twist.eclipse.ui.editors.Messages;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.eclipse.ui.migration.ProjectAutoMigrator;
import com.thoughtworks.twist.eclipse.ui.smartassist.SmartContentAssistant;
import com.thoughtworks.twist.eclipse.ui.util.TwistErrorDialog;
import com.thoughtworks.twist.eclipse.ui.widgets.EditorToolbarWidget;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

public class ScenarioEditor extends TextEditor implements IActionFilter, DataTableEditor, ElementResolverProvider {

	/**
	 * Used as the context menu id in initializeEditor.
	 */
	public static final String ID = "#scenarioEditorNew";

	/**
	 * Objects handed to addDisposable, such as the lazily created inline report listener; each is
	 * disposed in registration order at the start of dispose.
	 */
	private final List<Disposable> disposables = new ArrayList<Disposable>();

	/**
	 * Right-click caret positioner attached to the text widget in createEditor and detached in
	 * dispose while the widget is still alive.
	 */
	private ContextMenuCursorPositioningListener listener;
	/**
	 * Created on first use by inlineReportListener() and registered for disposal at that point.
	 */
	private InlineReportTestListener inlineReportListener;

	/**
	 * Owned by this editor: created in createEditor and disposed in dispose.
	 */
	private Font editorFont;

	/**
	 * Outer composite holding the header area and the text area; it starts disabled and is enabled
	 * only by the callback handed to the license check.
	 */
	private Composite frame;

	/**
	 * Receives scenarioChanged calls. The toolbar and name widget are added before the source
	 * viewer exists, so they get the first notification from createSourceViewer; tags and
	 * preconditions are added later, after being initialized directly.
	 */
	private final List<ScenarioChangedListener> childrenHavingScenarioReference = new ArrayList<ScenarioChangedListener>();

	/**
	 * Hosts the header widgets and, when a data file exists, the data table composite added by
	 * refreshDataTable.
	 */
	private EditorWidgetArea widgetContainer;
	private IPartListener2 partListener;
	/**
	 * Null whenever no data table is shown; most callers check for null, but failRow, errorRow,
	 * passRow, renameColumn, deleteColumn and addNewColumnToDataTable require a table to be
	 * present.
	 */
	private DataTableWidget dataTableWidget;
	/**
	 * Lookup paired with row 0 by getSelectedDataTableRows when there is no table widget.
	 */
	private ParameterLookup DEFAULT_PARAMETERLOOKUP = new DefaultParameterLookup();
	/**
	 * Caches one MouseListener per EditorInteractionListener, so that removeInteractionListener
	 * finds the same instance that addInteractionListener registered.
	 */
	private Map<EditorInteractionListener, MouseListener> mouseListeners = new HashMap<EditorInteractionListener, MouseListener>();
	private PreconditionsContainer preconditionsContainer;

	/**
	 * The viewer's document adapter, registered as a verify listener so that keystrokes pass
	 * through it before they reach the text.
	 */
	private VerifyListener autoEditVerifyListener;

	/**
	 * Returns the region of the whole line that contains the offset; an offset outside the
	 * document raises BadLocationException.
	 */
	public IRegion getLineAt(int offset) throws BadLocationException {
		return getSourceViewer().getDocument().getLineInformationOfOffset(offset);
	}

	/**
	 * Reads the range, transforms it, and writes back only when the text changed, so a no-op
	 * transform leaves the document and selection untouched. A bad range is reported to the user
	 * instead of being thrown.
	 */
	public void updateDocument(int offset, int length, StringTransformation transformer) {
		try {
			IDocument master = getSourceViewer().getDocument();
			String selectedString = master.get(offset, length);
			String replaceText = transformer.transform(selectedString);
			if (selectedString.equals(replaceText))
				return;
			updateDocument(offset, length, replaceText);
		} catch (BadLocationException e) {
			TwistCorePlugin.show(IStatus.ERROR, e, "Unable to perform requested action. Try closing the editor and opening again.");
		}
	}

	/**
	 * After the replace, the inserted text is selected; for example, replacing 3 characters at
	 * offset 10 with "bold" selects offsets 10 to 14.
	 */
	public void updateDocument(int offset, int length, String replaceText) throws BadLocationException {
		IDocument master = getSourceViewer().getDocument();
		master.replace(offset, length, replaceText);
		selectAndReveal(offset, replaceText.length());
	}

	@Override
	protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(ISourceViewer viewer) {
		// Decoration support whose annotation painter is null, so annotations are not painted into
		// the text.
		return new SourceViewerDecorationSupport(viewer, fOverviewRuler,
				fAnnotationAccess, null) {
			protected AnnotationPainter createAnnotationPainter() {
				return null;
			}
		};
	}

	/**
	 * This method overrides the super class to enable the creation of the
	 * widget area
	 */
	@Override
	public void createPartControl(Composite parent) {

		// If migration does not succeed, only a warning is shown and no controls are built, so
		// frame, partListener and the viewer remain null; dispose checks for this.
		if (!isMigratedToLatest()) {
			addMigrationMessage(parent);
			return;
		}
		
		frame = new Composite(parent, SWT.NONE);
		// Disabled first, so the editor stays unusable unless the license callback runs and
		// enables it.
		frame.setEnabled(false);
		TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
			public void run() {
				frame.setEnabled(true);
			}
		});
		frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// One column with no margins or spacing, so the header area and the text area stack flush.
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		frame.setLayout(layout);

		// Built before the part listener is added, because RefreshOnFocus needs the source viewer.
		createEditor(frame);
		partListener = new RefreshOnFocus();
		getEditorSite().getPage().addPartListener(partListener);

		setTitleImage(getScenario());
	}

	public Shell getShell() {
		return getSite().getShell();
	}

	/**
	 * Reports the out-of-sync project through the status manager, which both logs and shows it;
	 * nothing is added to parent.
	 */
	private void addMigrationMessage(Composite parent) {
		
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("Project is not in sync with current Twist version: ");
		stringBuilder.append("'");
		stringBuilder.append(getProject().getName());
		stringBuilder.append("'");
		stringBuilder.append("\n");
		stringBuilder.append("\n");
		stringBuilder.append("Select the project in Scenario view and choose 'Migrate to current version' from the Context Menu");
		
		String message = stringBuilder.toString();
		StatusManager.getManager().handle(
	            new Status(IStatus.WARNING, 
	            		TwistCorePlugin.getDefault().getBundle().getSymbolicName(), 
	            		message), StatusManager.LOG | StatusManager.SHOW);
	}

	private boolean isMigratedToLatest() {		
		// The result of the migrator's migrateProject call decides whether the editor is built.
		return ProjectAutoMigrator.getDefault().migrateProject(getProject());
	}

	private EditorToolbarWidget editorToolbarWidget(EditorWidgetArea widgetContainer) {
		EditorToolbarWidget toolbarWidget = new EditorToolbarWidget(widgetContainer, SWT.NONE, this);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Fixed height of 48 pixels; the toolbar fills horizontally but does not take extra
		// vertical space.
		layoutData.heightHint = 48;
		toolbarWidget.setLayoutData(layoutData);
		return toolbarWidget;
	}

	private ScenarioNameWidget createScenarioNameWidget(EditorWidgetArea widgetContainer) {
		ScenarioNameWidget scenarioNameWidget = new ScenarioNameWidget(widgetContainer, SWT.NONE);
		scenarioNameWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return scenarioNameWidget;
	}

	private void lineSeparator(EditorWidgetArea widgetContainer) {
		Line lineWidget = new Line(widgetContainer, SWT.NONE);
		// A 5-pixel line placed between the tags and the preconditions.
		lineWidget.setLineThickness(5);
		lineWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	private TagsContainer tagWidget(EditorWidgetArea widgetContainer) {
		// Gives the tags container the tags known in this project.
		TagsInProject tagSource = new TagsInProject(getProject());
		return new TagsContainer(widgetContainer, new TagActionFactory(this), tagSource);
	}

	private PreconditionsContainer preconditionWidget(EditorWidgetArea widgetContainer) {
		PreconditionActionFactory factory = new PreconditionActionFactory(this);
		return new PreconditionsContainer(widgetContainer, factory, new PreconditionContentAssistProcessor(getProject()));
	}

	private void createEditor(Composite parent) {
		// Header widgets are created in widgetContainer first, so they sit above the text
		// container created later in the same frame.
		widgetContainer = new EditorWidgetArea(frame, SWT.NONE);

		childrenHavingScenarioReference.add(editorToolbarWidget(widgetContainer));
		TagsContainer tagWidget = tagWidget(widgetContainer);
		lineSeparator(widgetContainer);
		preconditionsContainer = preconditionWidget(widgetContainer);
		ScenarioNameWidget scenarioNameWidget = createScenarioNameWidget(widgetContainer);
		childrenHavingScenarioReference.add(scenarioNameWidget);

		Composite superEditorContainer = new Composite(parent, SWT.NONE);
		superEditorContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		superEditorContainer.setLayout(new FillLayout());
		superEditorContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));

		// Creates the source viewer through createSourceViewer, which notifies the toolbar and
		// name widget registered so far.
		super.createPartControl(superEditorContainer);

		ScenarioSourceViewer viewer = (ScenarioSourceViewer) getSourceViewer();
		StyledText styledText = viewer.getTextWidget();
		autoEditVerifyListener = viewer.getDocumentAdapter();
		styledText.addVerifyListener(autoEditVerifyListener);

		// The text font is 12 point on the carbon platform and 14 point elsewhere.
		if (SWT.getPlatform().equals("carbon")) {
			editorFont = new Font(parent.getDisplay(), "Arial", 12, 0);
		} else {
			editorFont = new Font(parent.getDisplay(), "Arial", 14, 0);
		}
		styledText.setFont(editorFont);
		listener = new ContextMenuCursorPositioningListener(styledText);
		styledText.addMouseListener(listener);

		__doStyledTextHacks(styledText);
		IPreferenceStore store = getPreferenceStore();
		// Sets the current-line highlight colour to the background colour, so the caret line does
		// not stand out.
		PreferenceConverter.setValue(store, "currentLineColor", styledText.getBackground().getRGB());

		// Runs after super.createPartControl, because getScenario reads the Scenario from the
		// source viewer.
		tagWidget.initialize(getScenario());
		preconditionsContainer.initialize(getScenario());
		// Lets the preconditions container react to bulk document changes.
		addBulkChangeListener(preconditionsContainer);

		childrenHavingScenarioReference.add(tagWidget);
		childrenHavingScenarioReference.add(preconditionsContainer);

		// Runs last, because selecting row 0 of a table notifies the already initialized
		// preconditions container.
		showDataTable();

		styledText.setLineSpacing(2);
	}

	private void showDataTable() {
		// A missing data file while the scenario uses dynamic parameters gets the error dialog and
		// no table; in every other case the table is rebuilt, which for NONE only disposes any old
		// widget.
		DataTable dataTable = DataTableFactory.getDataTable(scenarioPath());
		if (dataTable == DataTable.NONE && !getScenario().collectDynamicParameters().isEmpty())
			launchDialog(this);
		else
			refreshDataTable(dataTable);
	}

	private void launchDialog(final ScenarioEditor scenarioEditor) {
		// Appends .csv to the full scenario path; for example, /ws/p/login.scn gives the file name
		// login.scn.csv.
		IPath file = Path.fromOSString(scenarioPath()).addFileExtension("csv");
		final String dataFileName = file.lastSegment().toString();
		final String errorMessage = new StringBuilder()
				.append("Unable to find the data file ").append(dataFileName).append(".")
				.append("\nFile could have been deleted or not checked in.\n\n")
				.append("You can recreate the data table or recover ").append(dataFileName)
				.append(".").toString();

		// syncExec runs the dialog on the UI thread and blocks until that run finishes.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				TwistErrorDialog dialog = new TwistErrorDialog(scenarioEditor.getShell(), "Data File Missing", errorMessage,
						"com.thoughtworks.twist.help.error_dialog_recording");
				dialog.open();
			}
		});
	}

	/**
	 * Re-reads the data table from disk for this scenario path and rebuilds the widget.
	 */
	public void refreshDataTable() {
		refreshDataTable(DataTableFactory.getDataTable(scenarioPath()));
	}

	public void refreshDataTable(DataTable dataTable) {
		// The old widget is always disposed first, so repeated calls never stack tables; with NONE
		// the editor is left with no table.
		disposeDataTable();
		if (dataTable != DataTable.NONE) {
			Composite composite = new Composite(widgetContainer, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			composite.setLayout(new GridLayout(1, false));
			dataTableWidget = new DataTableWidget(composite, this);
			dataTableWidget.initialize(dataTable);
			// Applies row 0's values to the scenario, then marks columns the scenario no longer
			// uses.
			refreshScenarioWithParamsFromSpecificRow(0);
			updateDataTableForScenarioChanges();
		}
	}

	public void disposeDataTable() {
		if (dataTableWidget != null) {
			dataTableWidget.dispose();
			dataTableWidget = null;
		}
	}

	/**
	 * This and the next two methods forward execution results to the table widget, which must
	 * exist.
	 */
	public void failRow(int rowIndex) {
		dataTableWidget.failRow(rowIndex);
	}

	public void errorRow(int rowIndex) {
		dataTableWidget.errorRow(rowIndex);
	}

	public void passRow(int rowIndex) {
		dataTableWidget.passRow(rowIndex);
	}

	public void refreshScenarioWithParamsFromSpecificRow(int rowNumber) {
		// Pushes the chosen row's parameter values into the scenario, then redraws the
		// preconditions on the UI thread, waiting for that redraw to finish.
		getScenario().selectDataTableRow(rowNumber, dataTableWidget.getLookUp(rowNumber));
		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				preconditionsContainer.scenarioChanged(getScenario(), getScenario().getFilePath());
			}
		});
	}

	private void __doStyledTextHacks(StyledText styledText) {
		__styledTextMarginHack(styledText);
	}

	@Override
	protected CompositeRuler createCompositeRuler() {
		// A ruler that ignores every added column, so no line number or annotation columns appear
		// beside the text.
		return new CompositeRuler() {
			@Override
			public void addDecorator(int index, IVerticalRulerColumn rulerColumn) {
			}
		};
	}

	/**
	 * Sets the text margins by calling StyledText's setMargins through
	 * reflection.
	 */
	private void __styledTextMarginHack(StyledText styledText) {
		try {
			// Arguments are the left, top, right and bottom margins in pixels: 30 on each side
			// horizontally and none vertically. Any failure aborts editor creation with a
			// RuntimeException.
			Method method = StyledText.class.getDeclaredMethod("setMargins", new Class[] { int.class, int.class, int.class, int.class });
			method.setAccessible(true);
			method.invoke(styledText, new Object[] { 30, 0, 30, 0 });
		} catch (Exception e) {
			throw new RuntimeException("Setting margins on Styled text does not work!");
		}
	}

	private void addBulkChangeListener(BulkChangeListener listener) {
		getTextViewer().getDocumentAdapter().addBulkDocumentChangeListener(listener);
	}

	@Override
	public void dispose() {
		// Dispose order: registered disposables, the mouse listener, the font, the frame with all
		// header widgets, the part listener, and then the superclass.
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		// The widget may never have been created, for example on the migration path, or may
		// already be disposed.
		if (getTextViewer() != null && getTextViewer().getTextWidget() != null && !getTextViewer().getTextWidget().isDisposed())
			getTextViewer().getTextWidget().removeMouseListener(listener);
		if (editorFont != null && !editorFont.isDisposed()) {
			editorFont.dispose();
		}
		if (frame != null) {
			frame.dispose();
		}
		if (partListener != null) {
			getEditorSite().getPage().removePartListener(partListener);
		}
		super.dispose();
	}

	public IFile getFile() {
		// The input is adapted to IFile; inputs that do not adapt give null.
		return getEditorInput().getAdapter(IFile.class);
	}

	public ScenarioSourceViewer getTextViewer() {
		return (ScenarioSourceViewer) getSourceViewer();
	}

	public EclipseElementResolver getElementResolver() {
		return TwistCorePlugin.getDefault().elementResolverForProject(getProject());
	}

	public void setCaretPosition(int caretOffset) {
		getSourceViewer().getTextWidget().setCaretOffset(caretOffset);
		// Scrolls the text so that the new caret position is visible.
		getSourceViewer().getTextWidget().showSelection();
	}

	public boolean testAttribute(Object target, String name, String value) {
		// Always false, so action filter tests against this editor never match.
		return false;
	}

	@Override
	protected void createActions() {
		// The superclass runs first so that its standard actions exist before the setAction calls
		// below replace or remove them.
		super.createActions();
		Action action = new ContentAssistAction(Messages.getBundle(), "ContentAssistProposal.", this);
		IProject project = getProject();

		// Navigation, reference search and rename come from a factory chosen by the project's
		// runtime language.
		LanguageActionFactory factory = new TwistLanguageRegistry().actionFactoryForProject(project, TwistCorePlugin.getDefault()
				.runtimeLanguageFor(project));
		action = factory.navigationAction();
		setAction(action.getActionDefinitionId(), action);
		FindLanguageReferencesAction referencesAction = factory.languageReferencesAction(Messages.getBundle(), "FindReferences.", this);
		// Reuses the JDT find-references command id, so the same key binding triggers the scenario
		// version.
		referencesAction.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace");
		referencesAction.setActiveEditor(null, this);
		setAction("org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace", referencesAction);
		action = new ExecuteScenarioAction(this);
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.ExecuteScenario");
		action
				.setImageDescriptor(ImageDescriptor.createFromImage(TwistPlugin.getDefault().getTwistImageRegistry().get(
						"execute_scenario_action")));
		// Most actions are wrapped by enableWhenEditorIsActive before registration.
		setAction("com.thoughtworks.twist.eclipse.ui.ExecuteScenario", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new ToggleScenarioTypeEditorAction(this);
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId");
		setAction("com.thoughtworks.twist.eclipse.ui.scenarioTypeChangeActionId", EditorActionFactory
				.enableWhenEditorIsActive(this, action));

		action = new CommentListItemAction(this);
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.core.ToggleExecution");
		setAction("com.thoughtworks.twist.eclipse.core.ToggleExecution", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = factory.renameFixtureAction(Messages.getBundle(), "RenameRefactoring.", this);
		action.setText("Rename");
		setAction("RenameRefactoring", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new RephraseAction(factory, this);
		setAction("ChangeSignatureRefactoring", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new AddParameterToDataTableAction(Messages.getBundle(), this);
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.addParameterToDataTableAction");
		setAction("com.thoughtworks.twist.eclipse.ui.addParameterToDataTableAction", EditorActionFactory
				.enableWhenEditorIsActive(this, action));

		action = new PushToImplementationRefactoringAction(Messages.getBundle(), "ExtractConceptRefactoring.", this, this);
		// Bound to the JDT extract-method command id, so its key binding triggers this action.
		action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.extract.method");
		setAction("com.thoughtworks.twist.eclipse.refactor.extract", EditorActionFactory.enableWhenEditorIsActive(this, action));
		action = new ExtractConceptAction(Messages.getBundle(), "ExtractConcept.", this, this, TwistCorePlugin.getDefault().runtimeLanguageFor(getProject()));
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.refactor.extractConcept");
		setAction("com.thoughtworks.twist.eclipse.refactor.extractConcept", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new InlineConceptAction(Messages.getBundle(), "Inline Concept", this, this, TwistCorePlugin.getDefault().runtimeLanguageFor(getProject()));
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept");
		setAction("com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new RefactorConceptAction(this, TwistCorePlugin.getDefault().runtimeLanguageFor(getProject()), null, Messages.getBundle());
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.editor.refactorConcept");
		setAction("com.thoughtworks.twist.eclipse.ui.editor.refactorConcept", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new BoldAction(this);
		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("bold"));
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.boldAction");
		setAction("com.thoughtworks.twist.eclipse.ui.boldAction", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new ItalicAction(this);
		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("italic"));
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.italicAction");
		setAction("com.thoughtworks.twist.eclipse.ui.italicAction", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new H1Action(this);

		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("heading"));
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.headingAction");
		setAction("com.thoughtworks.twist.eclipse.ui.headingAction", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new InsertListAction(this);
		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("list_action"));
		setAction("com.thoughtworks.twist.eclipse.ui.insertListBindingAction", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new InsertExistingTableAction(this, (ScenarioSourceViewer) getSourceViewer());
		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("insert_new_table_action"));
		setAction("com.thoughtworks.twist.eclipse.ui.insertExistingColumnBindingAction", EditorActionFactory.enableWhenEditorIsActive(this,
				action));

		action = new InsertNewTableAction(this);
		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("insert_new_table_action"));
		setAction("com.thoughtworks.twist.eclipse.ui.insertNewColumnBindingAction", EditorActionFactory.enableWhenEditorIsActive(this, action));

		action = new InsertNewDataTableAction(Messages.getBundle(), this);
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.insertNewDataTableBindingAction");
		addImageToAction(action, TwistPlugin.getDefault().getTwistImageRegistry().get("insert_new_table_action"));
		setAction("com.thoughtworks.twist.eclipse.ui.insertNewDataTableBindingAction", EditorActionFactory
				.enableWhenEditorIsActive(this, action));

		action = new UseSelectedParameterInDataTable(Messages.getBundle(), this);
		action.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.useParameterInDataTable");
		// Registered without the active-editor wrapper, unlike the actions above.
		setAction("com.thoughtworks.twist.eclipse.ui.useParameterInDataTable", action);

		// Registering null removes the copy-line and move-line actions from this editor.
		setAction("CopyLineDown", null);
		setAction("CopyLineUp", null);
		setAction("MoveLineDown", null);
		setAction("MoveLineUp", null);

		// Line-end navigation and selection are replaced with this editor's own versions.
		action = new TwistMoveLineEndAction(this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.goto.lineEnd");
		setAction("org.eclipse.ui.edit.text.goto.lineEnd", action);
		action = new TwistSelectionLineEndAction(this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.select.lineEnd");
		setAction("org.eclipse.ui.edit.text.select.lineEnd", action);

		action = new OrganizeFixturesInScenarioAction(Messages.getBundle(), "OrganizeFixtures.", this);
		// Bound to the JDT organize-imports command id.
		action.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.organize.imports");
		setAction("org.eclipse.jdt.ui.edit.text.java.organize.imports", action);
	}

	private void addImageToAction(IAction action, Image image) {
		action.setImageDescriptor(ImageDescriptor.createFromImage(image));
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// These fields must be set before getSourceViewerDecorationSupport, which passes them to
		// the new support object.
		fAnnotationAccess = getAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());

		IFile file = getFile();
		ScenarioSourceViewerConfiguration configuration = new ScenarioSourceViewerConfiguration(getProject(), file, this);
		setSourceViewerConfiguration(configuration);
		// SWT.WRAP is added to the requested styles, so scenario text wraps to the editor width.
		ScenarioSourceViewer viewer = new ScenarioSourceViewer(parent, ruler, (styles | SWT.WRAP), this,
				TwistCorePlugin.getDefault().getTwistImageRegistry(), TwistCorePlugin.getDefault().getColorRegistry());
		viewer.initialize(getProject());

		getSourceViewerDecorationSupport(viewer);
		SmartContentAssistant.createSmartContentAssistant(configuration, viewer, getProject());
		// The viewer is not yet the editor's source viewer, so the scenario is parsed from the
		// input file rather than taken from getScenario.
		notifyChildrenHavingScenarioReference(getEditorInput().getName(), scenarioFrom(getEditorInput()));
		return viewer;
	}

	private Scenario scenarioFrom(IEditorInput editorInput) {
		// Parses the input's file from disk, resolving extracted concepts for its project; any
		// input that is not a FileEditorInput is rejected.
		if (editorInput instanceof FileEditorInput) {
			return new ScenarioParser().parse(((FileEditorInput) editorInput).getFile().getLocation().toFile(),
					new ExtractedConceptUIProvider(((FileEditorInput) editorInput).getFile().getProject()));
		}
		throw new IllegalStateException("Invalid editor input for scenario editor");
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		ScenarioSourceViewer textViewer = getTextViewer();
		// With a viewer present, the input changed on an open editor: the viewer is reset and
		// reconfigured for the new file and project, the data table is reloaded, and widgets get
		// the viewer's scenario.
		if (textViewer != null) {
			textViewer.resetDamageRepairer();
			textViewer.unconfigure();
			textViewer.initialize(Resources.getProjectFrom(input));
			super.doSetInput(input);
			ScenarioSourceViewerConfiguration configuration = new ScenarioSourceViewerConfiguration(asProject(input), asFile(input), this);
			textViewer.configure(configuration);
			textViewer.refreshPresentation();

			refreshDataTable();
			notifyChildrenHavingScenarioReference(input.getName(), getScenario());
		} else {
			// Before any controls exist, widgets are notified from a fresh parse and the
			// superclass sets the input afterwards.
			notifyChildrenHavingScenarioReference(input.getName(), scenarioFrom(input));
			super.doSetInput(input);
		}

		setTitleImageFromInput(input);
	}

	private void setTitleImageFromInput(IEditorInput input) {
		if (input instanceof FileEditorInput) {
			// The title icon uses the workspace's scenario for the input file.
			setTitleImage(TwistCorePlugin.getDefault().getTwistWorkspace().getScenario(((FileEditorInput) input).getFile()));
		}
	}

	public void setTitleImage(Scenario scenario) {
		// Manual scenarios get the manual icon; all others get the standard scenario icon.
		if (scenario.isManual()) {
			super.setTitleImage(TwistCorePlugin.getDefault().getImageRegistry().get("manual_scenario_icon"));
		} else {
			super.setTitleImage(TwistCorePlugin.getDefault().getImageRegistry().get("scenario_icon"));
		}

	}

	public void notifyChildrenHavingScenarioReference(String scenarioName, Scenario scenario) {
		for (ScenarioChangedListener hasScenrioReference : childrenHavingScenarioReference) {
			// The display name is the input name with a trailing .scn removed, passed through
			// StringUtils.humanize.
			hasScenrioReference.scenarioChanged(scenario, StringUtils.humanize(StringUtils.trimEnd(scenarioName, ".scn")));
		}
	}

	private IProject asProject(IEditorInput input) {
		return asFile(input).getProject();
	}

	private IFile asFile(IEditorInput input) {
		return input.getAdapter(IFile.class);
	}

	public File underLyingFile() {
		// Resolves the workspace file to its location on the local file system.
		return getFile().getLocation().toFile();
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		// The menu is rebuilt from scratch on every opening, using the current text selection and
		// scenario.
		menu.removeAll();
		new PopulateContextMenu(this).populate(menu, (TextSelection) getSelectionProvider().getSelection(), scenario(getSourceViewer()));
	}

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		// The editor's context menu is registered under ID.
		setEditorContextMenuId(ScenarioEditor.ID);
		// Activates the key bindings that plugin.xml gives the scenario and concept editors.
		setKeyBindingScopes(new String[] { "com.thoughtworks.twist.ui.scenarioEditorScope" });
		// Documents for this editor come from ScenarioEditorDocumentProvider.
		setDocumentProvider(new ScenarioEditorDocumentProvider());
	}

	@Override
	protected boolean isEditorInputIncludedInContextMenu() {
		// Keeps input-based contributions out of the editor context menu.
		return false;
	}

	public IProject getProject() {
		return Resources.getProject(this);
	}

	private Scenario scenario(ISourceViewer viewer) {
		// The viewer must be a ScenarioSourceViewer, because the cast is unchecked.
		return ((ScenarioSourceViewer) viewer).getScenario();
	}

	public Scenario getScenario() {
		return scenario(getTextViewer());
	}

	public void addDisposable(Disposable toBeDisposed) {
		// Each object added here is disposed when the editor is disposed.
		disposables.add(toBeDisposed);
	};

	/**
	 * Moves the caret to the point of a right-click, unless the click falls inside a non-empty
	 * selection. For example, with a selection from 5 to 12, a right-click at offset 8 keeps the
	 * selection, while one at 20 puts the caret at 20.
	 */
	private static final class ContextMenuCursorPositioningListener implements MouseListener {
		private final StyledText styledText;

		private ContextMenuCursorPositioningListener(StyledText styledText) {
			this.styledText = styledText;
		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent e) {
		}

		public void mouseUp(MouseEvent e) {
			// Only button 3, the right mouse button, is handled.
			if (e.button != 3)
				return;
			try {
				Point selection = styledText.getSelection();
				int offset = styledText.getOffsetAtLocation(new org.eclipse.swt.graphics.Point(e.x, e.y));
				if (selection.y - selection.x == 0 || offset < selection.x || offset > selection.y) {
					styledText.setCaretOffset(offset);
				}
			} catch (IllegalArgumentException e1) {
				// getOffsetAtLocation throws when the point is not over a character, for example
				// past the end of a line, and the caret is then placed at the end of the clicked
				// line.
				handleCursorPositioningOutsideStyledTextBoundary(e);
			}
		}

		private void handleCursorPositioningOutsideStyledTextBoundary(MouseEvent e) {
			int currentLine = styledText.getLineIndex(e.y);
			if (isNotLastLine(currentLine)) {
				// End of the clicked line is the start of the next line minus the delimiter; for
				// example, if the next line starts at 40 and the delimiter is \r\n, the caret goes
				// to 38.
				styledText.setCaretOffset(styledText.getOffsetAtLine(currentLine + 1) - styledText.getLineDelimiter().length());
			} else {
				// On the last line there is no next line, so the caret goes to the end of the
				// text.
				styledText.setCaretOffset(styledText.getCharCount());

			}
		}

		private boolean isNotLastLine(int currentLine) {
			// True when the line index is below the index of the document's last line.
			if (currentLine < styledText.getLineAtOffset(styledText.getCharCount())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Only partBroughtToTop does anything: when this editor comes to the front, its presentation
	 * is redrawn.
	 */
	private final class RefreshOnFocus implements IPartListener2 {

		public void partActivated(IWorkbenchPartReference partRef) {
		}

		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) == ScenarioEditor.this) {
				ScenarioSourceViewer viewer = (ScenarioSourceViewer) getSourceViewer();
				viewer.refreshPresentation();
			}
		}

		public void partClosed(IWorkbenchPartReference partRef) {
		}

		public void partDeactivated(IWorkbenchPartReference partRef) {
		}

		public void partHidden(IWorkbenchPartReference partRef) {
		}

		public void partInputChanged(IWorkbenchPartReference partRef) {
		}

		public void partOpened(IWorkbenchPartReference partRef) {
		}

		public void partVisible(IWorkbenchPartReference partRef) {
		}
	}

	public InlineReportTestListener inlineReportListener() {
		// Created once and registered for disposal; later calls return the same instance.
		if (inlineReportListener == null) {
			inlineReportListener = new InlineReportTestListener(this, TwistCorePlugin.getDefault().getTwistImageRegistry());
			addDisposable(inlineReportListener);
		}
		return inlineReportListener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		// Compared by name, and returning null withholds the delete-line target from this editor.
		if ("org.eclipse.ui.texteditor.IDeleteLineTarget".equals(adapter.getName())) {
			return null;
		}

		if (IGotoMarker.class.equals(adapter)) {
			return new IGotoMarker() {
				public void gotoMarker(final IMarker marker) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							ScenarioEditor scenarioEditor = ScenarioEditor.this;
							// The selection is cleared first, so the marker's own selection is
							// applied against a blank state.
							scenarioEditor.getSelectionProvider().setSelection(null);
							// A marker without a rowIndex attribute gets -1 and skips the row
							// switch; a table row marker first selects that row and applies its
							// values.
							int index = marker.getAttribute("rowIndex", -1);
							if (index >= 0) {
								scenarioEditor.setTableRowSelection(index);
								scenarioEditor.refreshScenarioWithParamsFromSpecificRow(index);
								scenarioEditor.setCaretPosition(0);
								scenarioEditor.refresh();
							}

							// Queued as a further asynchronous run, so the selection happens after
							// the row switch and refresh queued above.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									showMarkerInEditor(marker, scenarioEditor);
								}
							});

						}
					});
				}

				private void showMarkerInEditor(IMarker marker, ScenarioEditor scenarioEditor) {
					// The marker stores an actual start offset but a visual length. The end is
					// found by converting to visual, adding the length, and converting back; for
					// example, if actual 50 is visual 40 and visual 45 is actual 60, then 10
					// characters are selected from offset 50.
					int actualParameterOffset = marker.getAttribute("startOffset", 0);

					int visualParamterLength = marker.getAttribute("problemLength", 1);
					Scenario scenario = scenarioEditor.getScenario();
					int visualParameterOffset = scenario.toVisualOffset(actualParameterOffset);
					int actualParameterEndOffset = scenario.toActualOffset(visualParameterOffset + visualParamterLength);
					int actualParameterLength = actualParameterEndOffset - actualParameterOffset;
					scenarioEditor.selectAndReveal(actualParameterOffset, actualParameterLength);
				}

			};
		}
		if (IContextProvider.class.equals(adapter)) {
			return new IContextProvider() {
				public IContext getContext(Object target) {
					// Help for this editor always resolves to one fixed help context id.
					return HelpSystem.getContext("com.thoughtworks.twist.help.editor_scenario");
				}

				public int getContextChangeMask() {
					// NONE means the help context is not recomputed when the selection changes.
					return NONE;
				};

				public String getSearchExpression(Object target) {
					return null;
				}
			};
		}
		return super.getAdapter(adapter);
	}

	protected void setTableRowSelection(int index) {
		// Has no effect when there is no data table.
		if (dataTableWidget != null)
			dataTableWidget.setSelectionAtRow(index);
	}

	/**
	 * This method and createNavigationLocation returning null keep this editor out of navigation
	 * history.
	 */
	@Override
	protected void markInNavigationHistory() {
	}

	@Override
	public INavigationLocation createNavigationLocation() {
		return null;
	}

	public void scrollTo(int start, int length) {
		ScenarioSourceViewer sourceViewer = (ScenarioSourceViewer) getSourceViewer();
		// Inline tables are hidden before selecting, so the range is revealed in the plain text.
		sourceViewer.hideTables();
		selectAndReveal(start, length);
	}

	protected void doRestoreState(IMemento memento) {
		Integer offset = memento.getInteger("selectionOffset");
		// A memento missing either key restores nothing.
		if (offset == null) {
			return;
		}

		Integer length = memento.getInteger("selectionLength");
		if (length == null) {
			return;
		}
		// No viewer means nothing to select into, so the failure is logged against the file name.
		if (getSourceViewer() == null) {
			TwistCorePlugin.log(IStatus.ERROR, new StringBuilder("Unable to restore Scenario '").append(getFile().getName())
					.append("'").toString(), null);
			return;
		}

		int scenarioLength = getScenario().markedupText().length();

		// An offset past the end of the marked-up text becomes the end with zero length; for
		// example, offset 500 with length 20 on 300 characters becomes the selection 300,0.
		if (offset > scenarioLength) {
			offset = scenarioLength;
			length = 0;
		}

		doSetSelection(new TextSelection(offset, length));
	}

	public void refresh() {
		// Re-resolves extracted concepts, reloads the editor, updates the icon and notifies all
		// header widgets, in that order.
		getScenario().resolveExtractedConcepts(new ExtractedConceptUIProvider(getProject()));
		Resources.refreshEditor(getFile());
		setTitleImage(getScenario());
		notifyChildrenHavingScenarioReference(getEditorInput().getName(), getScenario());
	}

	public void asyncRefresh() {
		// Display.getCurrent is non-null only on the UI thread, so this must be called from there;
		// the refresh runs after the current event.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	public IDocument getDocument() {
		return getTextViewer().getDocument();
	}

	public void saveAndRefresh() {
		// Saves without progress reporting, then refreshes.
		doSave(new NullProgressMonitor());
		refresh();
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
		// Unused-column marking runs only when a data file exists for this scenario and a table widget is shown.
		if (dataTableWidget != null && !DataTableFactory.getDataTable(scenarioPath()).equals(DataTable.NONE)) {
			updateDataTableForScenarioChanges();
		}
	}

	public ScenarioSourceViewer getScenarioSourceViewer() {
		return (ScenarioSourceViewer) super.getSourceViewer();
	}

	public void refreshTables() {
		getScenarioSourceViewer().refreshTables();
	}

	public void dataTableCreated() {
		// Reloads the new data file from disk, rebuilds the widget and refreshes the editor.
		DataTable dataTable = DataTableFactory.getDataTable(scenarioPath());
		refreshDataTable(dataTable);
		refresh();
	}

	public void updateDataTableForScenarioChanges() {
		DataTable dataTable = DataTableFactory.getDataTable(scenarioPath());
		// Unused columns are found by comparing the data file on disk with the scenario in memory;
		// the table widget must exist to mark them.
		List<String> unusedParams = dataTable.getUnusedParams(getScenario());
		getWidget().markAsUnused(unusedParams);
	}

	public String scenarioPath() {
		// Absolute local path of the scenario file, used as the key for DataTableFactory lookups.
		return FileUtils.asFile(getFile()).getAbsolutePath();
	}

	public void notifyingEditing() {
		((ScenarioSourceViewer) getSourceViewer()).getExecutionBroadcaster().notifyEditing();
	}

	public void disableAutoEdit() {
		getTextViewer().disableAutoEdit();
	}

	public void enableAutoEdit() {
		getTextViewer().enableAutoEdit();
	}

	public void addInteractionListener(EditorInteractionListener editorInteractionListener) {
		// The adapter comes from asMouseListener's cache, so it can later be removed by the same
		// listener.
		getTextViewer().getTextWidget().addMouseListener(asMouseListener(editorInteractionListener));
	}

	public void addClickListener(InsertNewDataTableAction.EditorClickListener editorClickListener) {
		// Click listeners go on the preconditions container rather than on the text widget.
		preconditionsContainer.addMouseListener(editorClickListener);
	}

	public void removeInteractionListener(EditorInteractionListener editorInteractionListener) {
		MouseListener mouseListener = asMouseListener(editorInteractionListener);
		if (mouseListener != null) {
			getTextViewer().getTextWidget().removeMouseListener(mouseListener);
		}
	}

	public MouseListener asMouseListener(EditorInteractionListener editorInteractionListener) {
		// Creates one adapter per interaction listener on first request and returns that same
		// adapter on every later request.
		if (mouseListeners.get(editorInteractionListener) == null) {
			mouseListeners
					.put(editorInteractionListener, new EditorInteractionAdapter(editorInteractionListener, getScenarioSourceViewer()
							.getTextWidget()));
		}

		return mouseListeners.get(editorInteractionListener);
	}

	public int getCaretPosition() {
		return getTextViewer().getTextWidget().getCaretOffset();
	}

	public boolean isEditEnabled() {
		return getTextViewer().isEditEnabled();
	}

	public TableRowSelection getSelectedDataTableRows() {
		// Without a table, the selection is row 0 paired with DEFAULT_PARAMETERLOOKUP.
		if (dataTableWidget != null) {
			return dataTableWidget.getSelectedDataTableRows();
		} else {
			TableRowSelection defaultSelection = new TableRowSelection();
			defaultSelection.addRowToSelection(0, DEFAULT_PARAMETERLOOKUP);
			return defaultSelection;
		}
	}

	public void dataTableRowSelected(int selectedRow, ParameterLookup lookup) {
		// Resets the caret, applies the row's values to the scenario, then shows that row's stored
		// inline results; the one-argument version below skips the scenario update.
		setCaretPosition(0);
		getScenario().selectDataTableRow(selectedRow, lookup);
		inlineReportListener().updateScenarioWithTableDrivenExecutionResults(selectedRow);
	}

	public void dataTableRowSelected(int selectedRow) {
		setCaretPosition(0);
		inlineReportListener().updateScenarioWithTableDrivenExecutionResults(selectedRow);
	}

	public TableRowSelection getDefaultTableRow() {
		// Unlike getSelectedDataTableRows, this returns an empty selection when there is no table.
		TableRowSelection defaultRowSelection = new TableRowSelection();
		if (dataTableWidget != null) {
			defaultRowSelection.addRowToSelection(0, dataTableWidget.getLookUp(0));
		}

		return defaultRowSelection;
	}

	public void selectAllTableRows() {
		if (dataTableWidget != null) {
			dataTableWidget.selectAllRows();
		}
	}

	public void deselectAllTableRows() {
		if (dataTableWidget != null) {
			dataTableWidget.deselectTableRows();
		}
	}

	public void addNewColumnToDataTable(String staticParamName, String dynamicParamName, VisualOffset visualOffset) {
		// The column is added to the widget first; the markup length is recorded before the
		// scenario gains the parameter, because persist needs the old length.
		addNewColumnToDataTable(staticParamName, dynamicParamName);
		int oldMarkupLength = getScenario().markedupText().length();
		getScenario().addDynamicParameter(staticParamName, dynamicParamName, visualOffset);
		updateScenarioAndDataTable(oldMarkupLength);
	}

	public void updateScenarioAndDataTable(int oldMarkupLength) {
		// Rebuilds the table from disk, persists the scenario against its previous markup length,
		// saves and refreshes, then clears the column selection on the new widget.
		dataTableCreated();
		getScenario().persist(oldMarkupLength);
		saveAndRefresh();
		getWidget().resetSelectedColumn();
	}

	public void addNewColumnToDataTable(String staticParamName, String dynamicParameterName) {
		// A duplicate name adds no column, but the scenario is still changed by the callers.
		if (!dataTableWidget.isDuplicateName(dynamicParameterName)) {
			dataTableWidget.addColumn(staticParamName, dynamicParameterName);
		}
	}

	public DataTableWidget getWidget() {
		return dataTableWidget;
	}

	public void renameColumn(String selectedParam, String newName) {
		// Renames in the widget, then in the scenario markup, then runs the shared update with the
		// pre-rename length.
		dataTableWidget.renameColumn(selectedParam, newName);
		int oldMarkupLength = getScenario().markedupText().length();
		getScenario().renameDynamicParameter(selectedParam, newName);
		updateScenarioAndDataTable(oldMarkupLength);
	}

	public ParameterLookup getCurrentLookup() {
		if (dataTableWidget == null)
			return new DefaultParameterLookup();
		// The lookup is for the row the scenario has selected; with no table, a fresh default
		// lookup is returned.
		int selectedIndex = getScenario().getSelectedIndex();
		return dataTableWidget.getAllDataTableRows().getRowWithIndex(selectedIndex);
	}

	public void addDataTableClickAndInteractionListeners(InsertNewDataTableAction.EditorClickListener editorClickListener,
			ParameterTableView parameterTableView) {
		// One listener serves as both the preconditions click listener and the text widget mouse
		// listener, and the parameter view reports to the preconditions container.
		addClickListener(editorClickListener);
		addInteractionListener(editorClickListener);
		parameterTableView.addListener(preconditionsContainer);
	}

	public void refreshTextArea() {
		getScenarioSourceViewer().refreshTextArea();
	}

	public PreconditionsContainer getPreconditionsContainer() {
		return preconditionsContainer;
	}

	public void clearInlineReport() {
		// Clears highlights in the preconditions, the data table view and the text, in that order.
		preconditionsContainer.clearAllHighlighting();
		if (dataTableWidget != null) {
			dataTableWidget.refreshView();
		}
		getTextViewer().clearInlineReport();
	}

	public void highlightPrecondition(Precondition context, Color highlightColor) {
		preconditionsContainer.highlightPrecondition(context, highlightColor);
	}

	public void deleteColumn(String selectedColumn) {
		// The first row's value is read before the column is deleted, because it replaces the
		// parameter in the scenario.
		String defaultRowValue = dataTableWidget.getFirstRowValueForSelectedColumn(selectedColumn);
		dataTableWidget.deleteColumn(selectedColumn);

		int oldMarkupLength = getScenario().markedupText().length();
		updateParamInScenarioWithDefaultValue(selectedColumn, defaultRowValue);
		updateScenarioAndDataTable(oldMarkupLength);
		// Rebuilds the table again after the shared update.
		refreshDataTable();
	}

	private void updateParamInScenarioWithDefaultValue(String selectedColumn, String defaultRowValue) {
		getScenario().updateParamInScenarioWithDefaultValue(selectedColumn, defaultRowValue);
		// The refresh is queued on the UI thread rather than run at once.
		asyncRefresh();
	}
}
