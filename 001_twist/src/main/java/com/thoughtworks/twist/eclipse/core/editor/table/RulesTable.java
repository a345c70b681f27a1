/*
 * Embeds an editable SWT table for one scenario table element inside the scenario's text widget
 * and keeps the two in step. The first call to initialize builds the table, its viewer, one text
 * cell editor per column and the context menus. Later calls rebuild all of these only when the
 * header or the name changed; otherwise they rebind the existing viewer to the new element. Cell
 * edits reach the scenario through the content provider's LineChangeListener. styleTable reserves
 * room in the text with a StyleRange sized from the table's bounds, and updateMetrics adjusts that
 * room in place. Per-cell run results go to the paint listener, and dispose has to run before a
 * rebuild so that part listeners and cell-editor controls are released.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.LineChangeListener;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.table.actions.AddTableRowAction;
import com.thoughtworks.twist.eclipse.core.editor.table.actions.DeleteTableRowAction;
import com.thoughtworks.twist.eclipse.core.editor.table.actions.ModifyTableColumnsAction;
import com.thoughtworks.twist.eclipse.core.editor.table.actions.RenameTableAction;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.ui.table.TableConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.swt.IFocusService;

public class RulesTable implements IDocumentUndoListener {
	
	/**
	 * Ascent of the glyph metrics that size the table's text range; the descent comes from the
	 * table height.
	 */
	static final int MARGIN = 1;
	/**
	 * Group ids for the three separator-delimited sections of the context menu, which appear in
	 * the order they are added.
	 */
	private static final String UNDERLYING_CODE_GROUP = "CodeBehind";
	/**
	 * Fixed row height that MeasureItemListener applies to every item.
	 */
	private static final int ITEM_HEIGHT = 25;
	private static final String ROW_CHANGES_GROUP = "RowChanges";
	private static final String TABLE_CHANGES_GROUP = "TableChanges";
	private TwistFontRegistry fontRegistry;
	private final IProject project;
	private CustomTable table;
	private Table tableElement;
	private TableViewer tableViewer;
	private ScenarioSourceViewer scenarioSourceViewer;
	private TableLabelProvider labelProvider;

	private TableExecutionPaintListener tableExecutionPaintListener;
	/**
	 * Shared with the StyleRange built in createStyleRangeForTable, so updateMetrics can change
	 * its descent in place; null until styleTable has run.
	 */
	public GlyphMetrics glyphMetrics;
	private  MenuManager tableContextMenu;
	/**
	 * One entry per cell-editor Text, filled by trackFocus, so removePartListeners can unregister
	 * each listener and dispose its control.
	 */
	private  Map<Control,IPartListener>  controlToPartListenerMap = new HashMap<Control, IPartListener>();

	private final TwistLanguageRegistry languageRegistry;

	private final RuntimeLanguage runtime;
	
	
	public RulesTable(TwistLanguageRegistry languageRegistry,ScenarioSourceViewer viewer,TwistFontRegistry fontRegistry,IProject project, RuntimeLanguage runtime) {
		this.languageRegistry = languageRegistry;
		this.scenarioSourceViewer = viewer;
		this.fontRegistry = fontRegistry;
		this.project = project;
		this.runtime = runtime;
		
	}
	/**
	 * The guard makes a second call a no-op. The EraseItem listener is removed before the painter
	 * is disposed, and table is set to null so the next initialize takes the build path.
	 */
	public void dispose() {
		if(table != null && !table.isDisposed()) {
			tableContextMenu.dispose();
			table.setVisible(false);
			table.removeListener(SWT.EraseItem, tableExecutionPaintListener);
			tableExecutionPaintListener.dispose();
			table.dispose();
			removePartListeners();
			table = null;
		}
	}
	/**
	 * Unregisters every part listener from the editor page and disposes the Text it watches, then
	 * empties the map so a rebuilt table starts with no stale entries.
	 */
	private void removePartListeners() {
		for (Control control : controlToPartListenerMap.keySet()) {
			site().getPage().removePartListener(controlToPartListenerMap.get(control));
			control.dispose();
		}
		controlToPartListenerMap.clear();	
	}
	public org.eclipse.swt.widgets.Table getTable() {
		return tableViewer.getTable();
	}
	

	/**
	 * The header and rename checks compare against the previous element, so this.tableElement must
	 * only be replaced after them, as happens below.
	 */
	public void initialize(Table tableElement) {
		if(tableViewer == null || table == null) {
			createTableControl(scenarioSourceViewer.getTextWidget(),tableElement);
		} else {
			if (isColumnsOnTheTableModified(tableElement) || tableRenamed(tableElement)) {
				dispose();
				createTableControl(scenarioSourceViewer.getTextWidget(), tableElement);
			}
		}
		this.tableElement = tableElement;
		initializeTableViewer(tableElement);
		initTableContextMenu(tableElement);
		initTableTextContextMenu(tableElement);
		// Packs the columns later on the UI thread.
		org.eclipse.swt.widgets.Display.getCurrent().asyncExec(new Runnable() {
			
			public void run() {
				if(table != null && !table.isDisposed()) {
					packColumns(table);
					table.setVisible(false);
				}
			}
		});
		// Packs and resizes now, then hides the table; the queued runnable packs columns again
		// once pending UI work is done and re-checks disposal, because the table may be gone by
		// then.
		table.pack();
		table.resize();
		table.setVisible(false);
	}

	/**
	 * The GridData goes on the passed text widget itself. The table must exist before the viewer
	 * that wraps it is created.
	 */
	private void createTableControl(Composite composite,Table tableElement) {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		createTable(composite,tableElement);
		createTableViewer(tableElement);
	}

	private void createTable(Composite parent,Table tableElement) {
		initializeTable(parent);
		createTableColumns(tableElement);
		initTableContextMenu(tableElement);
		addListenersToTable(tableElement);
	}
	
	private void createTableColumns(Table tableElement) {
		int columnIndex = 0;
		// Adds one left-aligned column per header name, in header order.
		for (String columnName : tableElement.header()) {
			createTableColumn(columnName,columnIndex++);
		}
		table.layout();
	}
	
	/**
	 * MeasureItem fixes row height and padding; the EraseItem painter draws per-cell run status.
	 */
	private void addListenersToTable(Table tableElement) {
		table.addListener (SWT.MeasureItem, new MeasureItemListener());
		tableExecutionPaintListener = new TableExecutionPaintListener(table);
		table.addListener(SWT.EraseItem,tableExecutionPaintListener);
	}

	private void initializeTable(Composite parent) {
		table = new CustomTable(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
	}

	/**
	 * The content provider also acts as the cell modifier, so each committed edit is passed to the
	 * scenario's lineChanged with the line number, new contents and caret offset.
	 */
	private void createTableViewer(Table tableElement) {
		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		TableContentProvider contentProvider = new TableContentProvider(new LineChangeListener(){
			public void lineChanged(int lineNumber, String newContents,int caretOffset) {
				scenarioSourceViewer.getScenario().lineChanged(lineNumber,newContents,caretOffset);
			}
		 });
		
		labelProvider = new TableLabelProvider();
		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(labelProvider);
		tableViewer.setCellModifier(contentProvider);
		
		TableConfiguration.configureTableViewer(tableViewer);
	}



	/**
	 * Appends one range that starts at visualOffset and spans the element's character count, sized
	 * from the current table bounds.
	 */
	public void styleTable(List<StyleRange> styleRanges,int visualOffset,Table table) {
		createStyleRangeForTable(tableViewer.getTable(),visualOffset,styleRanges,table);
	}
	
	private void packColumns(org.eclipse.swt.widgets.Table table) {
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}
	
	/**
	 * Each call replaces tableContextMenu with a new manager. The groups are code navigation, then
	 * add/delete row, then column and rename changes. A listener refreshes the enabled state each
	 * time the menu opens.
	 */
	private Menu buildTableContextMenu(IDocument document, org.eclipse.swt.widgets.Table table,Table tableElement){

		tableContextMenu = new MenuManager();
		LanguageActionFactory factory = languageRegistry.actionFactoryForProject(project,runtime);
		Action navigateToCodeAction = factory.navigateToTableCodeAction(tableElement, project);
		addToContextMenu(UNDERLYING_CODE_GROUP, navigateToCodeAction);
		
		Action addTableRowAction = new AddTableRowAction(this,document,table, tableElement);
		DeleteTableRowAction deleteTableRowAction = new DeleteTableRowAction(table, tableElement,this.scenarioSourceViewer,this);
		
		addToContextMenu(ROW_CHANGES_GROUP, addTableRowAction,deleteTableRowAction);
		
		Action modifyTableColumnsAction = new ModifyTableColumnsAction(table, tableElement,project,this.scenarioSourceViewer,this);
		Action renameTableAction = new RenameTableAction(table, tableElement,project,this.scenarioSourceViewer,this);
		
		addToContextMenu(TABLE_CHANGES_GROUP, modifyTableColumnsAction,renameTableAction);
		
		Menu contextMenu = tableContextMenu.createContextMenu(table);
		contextMenu.addMenuListener(new TableMenuListener(
				deleteTableRowAction,
				navigateToCodeAction, tableElement, this.scenarioSourceViewer));
		return contextMenu;
	}

	/**
	 * Adds a named separator and then appends each action to that group, so actions keep their
	 * argument order.
	 */
	private void addToContextMenu(String group,Action ... actions) {
		tableContextMenu.add(new Separator(group));
		for (Action action : actions) {
			tableContextMenu.appendToGroup(group, action);
		}
	}
	/**
	 * Needs this.tableElement to be set, which is true after the first initialize. For example,
	 * [a, b] against [a, c] returns true at index 1, and any difference in length returns true
	 * before the loop.
	 */
	private boolean isColumnsOnTheTableModified(Table other) {
		List<String> otherHeader = other.header();
		List<String> myHeader = this.tableElement.header();
		if (myHeader.size()!=otherHeader.size()) {
			return true;
		}
			for (int i = 0; i <myHeader.size(); i++) {
					if (!otherHeader.get(i).equals(myHeader.get(i))) {
						return true;
					}
			}
		return false;
	}

	
	/**
	 * Each column gets its own TextCellEditor whose Text rejects a typed '|', is tracked by the
	 * focus service, carries the table context menu and uses the bold font from the registry.
	 */
	private CellEditor createCellEditor(Table tableElement) {
		CellEditor textEditor = new TextCellEditor(table);
		textEditor.addListener(new CellEditorListener());
		Text text = (Text) textEditor.getControl();
		trackFocus(text);
		text.addVerifyListener(new VerifyCellTextListener());
		text.setMenu(buildTableContextMenu(scenarioSourceViewer.getDocument(),table, tableElement));
		text.setFont(fontRegistry.get("VerdanaBold10"));
		return textEditor;
	}



	/**
	 * Registers the Text under a fixed tracker id and adds a part listener that drops and restores
	 * that tracking as the scenario editor loses and regains activation. The pair is recorded for
	 * removal in dispose.
	 */
	private void trackFocus(Text text) {
		IFocusService service = site().getService(IFocusService.class);
		String trackerId = "twistTableCellEditor";
		service.addFocusTracker(text,trackerId);
		IPartListener partListener = new ScenarioEditorPartListener(text,service,scenarioSourceViewer.getEditor(),trackerId);
		site().getPage().addPartListener((partListener));
		controlToPartListenerMap.put(text, partListener);
	}

	private IEditorSite site() {
		return scenarioSourceViewer.getEditorSite();
	}


	/**
	 * For example, table bounds of 400×120 give GlyphMetrics(1, 121, 400). The range covers the
	 * element's characters from visualOffset, so the text layout takes its height and width from
	 * the table.
	 */
	private void createStyleRangeForTable(Control control, int visualOffset,List<StyleRange> styleRanges,Table tableElement) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = visualOffset;
		styleRange.length = tableElement.elementCharacterCount();
		Rectangle b = ((org.eclipse.swt.widgets.Table)control).getBounds();
		glyphMetrics = new GlyphMetrics(MARGIN, b.height + 1,b.width);
		styleRange.metrics = glyphMetrics;
		styleRanges.add(styleRange);
		
	}

	/**
	 * Resizing a column resizes the whole table, and clicking its header returns focus to the
	 * table.
	 */
	private void createTableColumn(String label, int columnIndex) {
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(label);
		column.setResizable(true);
		column.addControlListener(new ColumnResizeListener(column));
		column.addSelectionListener(new BubbleFocusToTable());
	}

	/**
	 * Column properties are the header names, which the content provider maps back with indexOf,
	 * so a repeated name resolves to its first column. Cell editors are created only when the
	 * viewer has none, so an initialize that does not rebuild keeps the existing ones. setInput
	 * rebuilds the row models.
	 */
	private void initializeTableViewer(Table tableElement) {
		String[] columns = tableElement.header().toArray(new String[]{});
		tableViewer.setColumnProperties(columns);
		tableViewer.setLabelProvider(labelProvider);
		resetTheHeaderText(columns);

		// Create the cell editors
		if((tableViewer.getCellEditors() == null || tableViewer.getCellEditors().length == 0)) {
			CellEditor[] editors = new CellEditor[tableElement.header().size()];
			for (int i=0;i<tableElement.header().size();i++) {
				editors[i]=createCellEditor(tableElement);
			}
			tableViewer.setCellEditors(editors);
		}
		tableViewer.setInput(tableElement);
	}
	
	/**
	 * Updates captions in place. This relies on the column count matching the header length, which
	 * holds because a header change forces a rebuild in initialize.
	 */
	private void resetTheHeaderText(String[] columns) {
		for (int i=0;i<columns.length;i++) {
			table.getColumn(i).setText(columns[i]);
		}
	}
	private void initTableContextMenu(Table tableElement){
		table.setMenu(buildTableContextMenu(scenarioSourceViewer.getDocument(),table,tableElement));
	}
	/**
	 * Gives every cell editor's Text a freshly built menu bound to the current element.
	 */
	private void initTableTextContextMenu(Table tableElement) {
		for (CellEditor editor : tableViewer.getCellEditors()) {
			((Text)editor.getControl()).setMenu(buildTableContextMenu(scenarioSourceViewer.getDocument(),table, tableElement));
		}
	}
	private boolean tableRenamed(Table tableElement) {
		return this.tableElement.hasBeenRenamed(tableElement);
	}

	private static final class VerifyCellTextListener implements VerifyListener {
		/**
		 * Checks only the typed character, so a '|' keystroke is rejected; the event's text field
		 * is not inspected.
		 */
		public void verifyText(VerifyEvent e) {
			if(e.character == '|') {
				e.doit = false;
			}
		}
	}

	private final class BubbleFocusToTable implements SelectionListener {
		public void widgetSelected(SelectionEvent e) {
			table.setFocus();
		}
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}

	/**
	 * The isResizing flag stops re-entry if table.resize() itself moves or resizes columns and
	 * fires these events again. Move and resize are handled the same way.
	 */
	private final class ColumnResizeListener implements ControlListener {
		private boolean isResizing;

		private ColumnResizeListener(TableColumn column) {
		}

		public void controlMoved(ControlEvent e) {
			if(isResizing) {
				return;
			}
			isResizing = true;
			table.resize();
			isResizing = false;
		}

		public void controlResized(ControlEvent e) {
			if(isResizing) {
				return;
			}
			isResizing = true;
			table.resize();
			isResizing = false;
		}
	}
	
	private final class CellEditorListener implements ICellEditorListener {
		/**
		 * Packs columns asynchronously so the widths are measured after the viewer has applied the
		 * committed value.
		 */
		public void applyEditorValue() {
				org.eclipse.swt.widgets.Display.getCurrent().asyncExec(new Runnable(){
					public void run() {
						packColumns(table);
					}
				});
		}
		public void cancelEditor() {
		}

		/**
		 * Called as the edited text changes, before any commit, so the execution broadcaster
		 * learns that editing is in progress.
		 */
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			scenarioSourceViewer.getExecutionBroadcaster().notifyEditing();
		}
	}
	
	private static final  class MeasureItemListener implements Listener {
		private static final int COLUMN_PADDING = 10;
		public void handleEvent(Event event) {
			// Every row is 25 pixels high, and 10 pixels are added to the measured content width.
			event.height = ITEM_HEIGHT;
			event.width += COLUMN_PADDING;
		}
	}
	
	private static final  class TableMenuListener implements MenuListener{
		private final DeleteTableRowAction deleteTableRowAction;
		private final Table tableElement;
		private final Action navigateToCodeAction;
		private final ScenarioSourceViewer scenarioSourceViewer;

		
		private TableMenuListener(DeleteTableRowAction deleteTableRowAction,Action navigateToCodeAction, Table tableElement, ScenarioSourceViewer scenarioSourceViewer) {
			this.deleteTableRowAction = deleteTableRowAction;
			this.navigateToCodeAction = navigateToCodeAction;
			this.tableElement = tableElement;
			this.scenarioSourceViewer=scenarioSourceViewer;
		}

		public void menuHidden(MenuEvent e) {
		}

		/**
		 * Enabled states are computed each time the menu opens, so they reflect the current row
		 * count and whether the scenario is manual.
		 */
		public void menuShown(MenuEvent e) {
			// Update the enabled state of the delete row and navigate actions
			setTableRowAction();
			setNavigateAction();
		}
		private void setTableRowAction() {
			// With one row or none, delete is disabled: 1 row disables it and 2 rows enable it.
			if (tableElement.rowCount() <=1 ) {
				deleteTableRowAction.setEnabled(false);
			}
			else {
				deleteTableRowAction.setEnabled(true);
			}
		}
		private void setNavigateAction() {
			if (this.scenarioSourceViewer.getScenario().isManual()) {
				navigateToCodeAction.setEnabled(false);
				return;
			}
			navigateToCodeAction.setEnabled(true);
		}
			
		
	}

	/**
	 * These forward to the paint listener, which exists only after the table has been created.
	 */
	public void failCell(int row, int column) {
		tableExecutionPaintListener.failCell(row, column);
	}
	public void passCell(int row, int column) {
		tableExecutionPaintListener.passCell(row, column);
	}
	public void errorCell(int row, int column) {
		tableExecutionPaintListener.errorCell(row, column);
	}
	/**
	 * Returns early before styleTable has run. For example, when the table grows from 120 to 150
	 * pixels, the descent goes from 121 to 151 and the viewer repaints. An unchanged height skips
	 * the refresh.
	 */
	public void updateMetrics(ScenarioSourceViewer viewer) {
		if (glyphMetrics == null) {
			return;
		}
		int oldDescent = glyphMetrics.descent;
		int newDescent = table.getBounds().height + 1;
		if (newDescent == oldDescent) {
			return;
		}
		glyphMetrics.descent = newDescent;
		viewer.refreshPresentation();
	}
	public void hide() {
		table.setVisible(false);
	}
	
	/**
	 * After an undo or redo, rerunning initialize with the current element rebinds the viewer and
	 * rebuilds the table only if the header or name differ.
	 */
	public void documentUndoNotification(DocumentUndoEvent event) {
		if(!table.isDisposed()) {
			initialize(tableElement);
		}
	}
	public void clearInlineReport() {
		tableExecutionPaintListener.clear();
	}

}
