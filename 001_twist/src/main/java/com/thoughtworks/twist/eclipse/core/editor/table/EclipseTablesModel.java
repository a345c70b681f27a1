/*
 * Keeps one RulesTable widget for each table element reported to tableChanged, together with the
 * element list and the text offsets where those tables sit in the source viewer, all matched by
 * list position. A paint-object listener on the viewer's text widget moves and resizes a widget
 * whenever an embedded object is painted at one of those offsets. Pass, fail and error results are
 * routed to widgets by table index. offsets stays null until the first tableChanged, so styling
 * and painting need that call first; dispose detaches the listener and all widgets.
 */
package com.thoughtworks.twist.eclipse.core.editor.table;

import com.thoughtworks.twist.core.TableModelListener;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;

public class EclipseTablesModel implements TableModelListener {

	private ScenarioSourceViewer viewer;
	private TwistFontRegistry fontRegistry;
	/**
	 * Index-aligned with offsets and tables: index i holds the widget for the i-th table in the
	 * document.
	 */
	public List<RulesTable> scenarioTables = new ArrayList<RulesTable>();
	private PaintObjectListener tableRepositionPaintListener;
	public List<com.thoughtworks.twist.core.elements.Table> tables = new ArrayList<com.thoughtworks.twist.core.elements.Table>();	
	private List<Integer> offsets;
	private final IProject project;
	private final TwistLanguageRegistry languageRegistry;
	private final RuntimeLanguage runtime;
	
	public EclipseTablesModel(TwistLanguageRegistry languageRegistry, TwistFontRegistry fontRegistry, IProject project, ScenarioSourceViewer sourceViewer, RuntimeLanguage runtime){ 
		this.languageRegistry = languageRegistry;
		this.project = project;
		this.runtime = runtime;
		tableRepositionPaintListener = new TableRepositionPaintListener();
		this.fontRegistry = fontRegistry;
		viewer = sourceViewer;
		viewer.getTextWidget().addPaintObjectListener(tableRepositionPaintListener);
	}
	
	public void styleTable(List<StyleRange> ranges, int visualOffset, Table tableElement) { 
		// Finds the widget by the position of visualOffset in offsets; an offset not in the list
		// gives -1 and get throws.
		scenarioTables.get(offsets.indexOf(visualOffset)).styleTable(ranges, visualOffset, tableElement);
	}

	public void failCell(int tableIndex, int rowIndex, int columnIndex) {
		scenarioTables.get(tableIndex).failCell(rowIndex, columnIndex);
	}
	
	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		scenarioTables.get(tableIndex).passCell(rowIndex, columnIndex);
	}
	
	public void errorCell(int tableIndex, int rowIndex, int columnIndex) {
		scenarioTables.get(tableIndex).errorCell(rowIndex, columnIndex);
	}
	
	/**
	 * Resizes the widget list only when the table count changes. With 3 widgets and 2 elements,
	 * one widget is removed from the front and the remaining two are initialized with elements 0
	 * and 1. With equal counts the widgets keep their old input and only the offsets and elements
	 * are stored.
	 */
	public void tableChanged(List<Integer> offsets, List<com.thoughtworks.twist.core.elements.Table> tableElements) {
		if (tableElements.size() < scenarioTables.size()) {
			removeExtraTableLifeCycle(scenarioTables.size() - tableElements.size());
			setInputOnLifeCycle(offsets, tableElements);
		} else if (scenarioTables.size() < tableElements.size()) {
			addNewTableLifeCycle(tableElements.size() - scenarioTables.size());
			setInputOnLifeCycle(offsets, tableElements);
		} 
		this.offsets = offsets;
		this.tables = tableElements;
	}

	private void setInputOnLifeCycle(List<Integer> offsets, List<com.thoughtworks.twist.core.elements.Table> tableElements) {
		for (int i = 0; i < tableElements.size(); i++) {
			scenarioTables.get(i).initialize(tableElements.get(i));									 
		}
	}

	private void addNewTableLifeCycle(int numberToBeAdded) {
		for (int i = 0; i < numberToBeAdded; i++) {
			final RulesTable table = new RulesTable(languageRegistry, viewer, fontRegistry, project, runtime);
			scenarioTables.add(table);
			// Uses the current thread's Display, so this must run on the UI thread; the undo
			// listener is registered later, and only if the viewer has a document by then.
			Display.getCurrent().asyncExec(new Runnable() {
			      public void run() {
			    	  if (viewer.getDocument() != null) {
			    		  final IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(viewer.getDocument());
			    		  undoManager.addDocumentUndoListener(table);
			    	  }
			      }
			});
		}
	}

	private void removeExtraTableLifeCycle(int numberToBeRemoved) {
		for (int i = 0; i < numberToBeRemoved; i++) {
			// Removes from the front; setInputOnLifeCycle then gives the remaining widgets new
			// input in order.
			final RulesTable scenarioTable = scenarioTables.remove(0);
			removeUndoManagerListener(scenarioTable);
			scenarioTable.dispose();
		}
	}

	private final class TableRepositionPaintListener implements PaintObjectListener {
		public void paintObject(PaintObjectEvent event) {
			StyleRange style = event.style;
			int start = style.start;
			if (isPaintingTable(start)) {
				int tableIndex = offsets.indexOf(start);
				RulesTable tableLifeCycle = scenarioTables.get(tableIndex);
				CustomTable table = (CustomTable)tableLifeCycle.getTable();
				int x = event.x;
				int y = event.y;
				if (!table.isVisible()) {
					table.setVisible(true);
				}
				if (!table.isDisposed()) {
					// Packs and fits the widget to its parent first, then updates metrics and
					// moves it to the painted spot, 3 pixels right; doActualSetLocation is needed
					// because CustomTable's plain setLocation hides the table instead of moving
					// it.
					table.resize();
					tableLifeCycle.updateMetrics(viewer);
					table.doActualSetLocation(x + 3, y);
					// The static flag, shared by every model instance, keeps a nested paint from
					// calling update again while one update is running.
					if(!TableUpdate.isTableUpdating()) {
						TableUpdate.setTableUpdating();
						table.update();
						TableUpdate.setTableUpdatingComplete();
					}
				}
			}
		}

		private boolean isPaintingTable(int start) {
			return offsets.contains(start);
		}
	}

	public void dispose() {
		viewer.getTextWidget().removePaintObjectListener(tableRepositionPaintListener);
		for (RulesTable scenarioTable : scenarioTables) {
			removeUndoManagerListener(scenarioTable);
			scenarioTable.dispose();
		}
		scenarioTables.clear();
	}

	private void removeUndoManagerListener(final RulesTable scenarioTable) {
		// Mirrors the registration in addNewTableLifeCycle, which also skips widgets when no
		// document is present.
		if (viewer.getDocument() != null) {
			final IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(viewer.getDocument());
			undoManager.removeDocumentUndoListener(scenarioTable);
		}
	}

	public void hideTables() {
		for (RulesTable scenarioTable : scenarioTables) {
			scenarioTable.hide();
		}
	}

	/**
	 * Reapplies the last stored elements by index; it needs at least as many elements as widgets,
	 * which holds after tableChanged.
	 */
	public void reIntializeTables() {
		for (int i = 0; i < scenarioTables.size(); i++) {
			RulesTable scenarioTable = scenarioTables.get(i);
			scenarioTable.initialize(tables.get(i));
		}
	}
	
	private final static class TableUpdate {
		
		private static boolean tableUpdating = false;
		
		public static boolean isTableUpdating() {
			return tableUpdating;
		}
		
		public static void setTableUpdating() {
			tableUpdating = true;
		}
		
		public static void setTableUpdatingComplete() {
			tableUpdating = false;
		}
	}
	
	public void clearInlineReporting() {
		for (RulesTable rulesTable : this.scenarioTables) {
			rulesTable.clearInlineReport();
		}
	}
}
