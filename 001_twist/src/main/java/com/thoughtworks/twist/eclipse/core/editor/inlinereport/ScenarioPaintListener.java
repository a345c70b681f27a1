/*
 * Keeps the inline execution status of each visual line of a scenario editor and draws it. Status
 * updates (pass, fail, error, verification failure) arrive from the test listener with actual line
 * numbers. They are converted to visual lines through the Scenario and stored as StatusInfoAction
 * entries; applyStyles then colors those lines, and SWT's paintObject callback draws their icons.
 * Table-driven runs snapshot the line map per row so a selected row's results can be restored, and
 * the Observer update clears everything. Table cell results bypass the map and go straight to the
 * viewer's tables model.
 */
package com.thoughtworks.twist.eclipse.core.editor.inlinereport;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.DefaultElementProcessor;
import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.ExecutedStage;
import com.thoughtworks.twist.core.execution.ExecutionResult;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.core.AbstractImageRegistry;
import com.thoughtworks.twist.eclipse.core.TwistColorRegistry;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;

public class ScenarioPaintListener implements PaintObjectListener, Observer {

	private final LineDisplayStyle DEFAULT_LINE_STYLE;

	private LineDisplayStyle failureStatus = null;

	private LineDisplayStyle successStatus = null;
	
	private LineDisplayStyle errorStatus = null;

	/**
	 * Keyed by visual line, not actual line; one actual line may cover several visual lines.
	 */
	private Map<Integer, StatusInfoAction> visualLineToLineStyleMap = new HashMap<Integer, StatusInfoAction>();
	
	/**
	 * Maps a row index to a copy of the line map taken when that row's scenario ended.
	 */
	private Map<Integer, Map<Integer, StatusInfoAction>> tableDrivenExecutionStatusCache = new HashMap<Integer, Map<Integer, StatusInfoAction>>();
	
	private final StyledText styledText;

	private ScenarioSourceViewer sourceViewer;
	
	/**
	 * Stays -1 until a table-driven row starts; while it is -1, scenario ends store no snapshot.
	 */
	private int currentExecutingRowForTableDrivenScenario = -1;
	
	private Map<ExecutionResult, Color> preconditionColors = new HashMap<ExecutionResult, Color>();

	public ScenarioPaintListener(ScenarioSourceViewer sourceViewer, AbstractImageRegistry imageRegistry, TwistColorRegistry colorRegistry) {
		this.styledText = sourceViewer.getTextWidget();
		this.sourceViewer = sourceViewer;
		successStatus = new LineDisplayStyle(passColor(colorRegistry), imageRegistry.get("EXECUTION_PASSED"));
		failureStatus = new LineDisplayStyle(failColor(colorRegistry), imageRegistry.get("EXECUTION_FAILED"));
		errorStatus = new LineDisplayStyle(errorColor(colorRegistry), imageRegistry.get("EXECUTION_ERROR"));
		// Carries a null color; only its paintObject is used here, to draw the concept bullet
		// image.
		DEFAULT_LINE_STYLE = new LineDisplayStyle(null, imageRegistry.get(TwistImageRegistry.CONCEPT_BULLET));  
		populatePreconditionsColors(colorRegistry);
	}

	private Color errorColor(TwistColorRegistry colorRegistry) {
		return colorRegistry.getColor("EXECUTION_ERROR");
	}

	private Color failColor(TwistColorRegistry colorRegistry) {
		return colorRegistry.getColor("EXECUTION_FAIL");
	}

	private Color passColor(TwistColorRegistry colorRegistry) {
		return colorRegistry.getColor("EXECUTION_PASS");
	}
	
	private void populatePreconditionsColors(TwistColorRegistry colorRegistry) {
		preconditionColors.put(ExecutionResult.PASS, passColor(colorRegistry));
		preconditionColors.put(ExecutionResult.ERROR, errorColor(colorRegistry));
		preconditionColors.put(ExecutionResult.FAIL, failColor(colorRegistry));
	}

	public void paintObject(PaintObjectEvent event) {
		// Finds the line from the event's y position; lines without a status fall back to drawing
		// concept bullets.
		int lineIndex = styledText.getLineIndex(event.y);
		StatusInfoAction status = visualLineToLineStyleMap.get(lineIndex);
		if(status == null) {
			Scenario scenario = sourceViewer.getScenario();
			scenario.process(new PaintProcessor(scenario, event, lineIndex));
		}
		else {
			status.lineDisplayStyle().paintObject(event);
		}
	}
	
	public void donotPaint(int line) {
		visualLineToLineStyleMap.remove(toVisualLine(line));
	}

	public void fail(int line, String text, ErrorInfo info) {
		markStatusOnLine(line, info, new StatusInfoAction.FailInfoAction(failureStatus, info));
	}	
	
	public void error(int actualLine, String text, ErrorInfo info) {
		markStatusOnLine(actualLine, info, new StatusInfoAction.ErrorInfoAction(errorStatus, info));
	}

	public void verificationFailed(int actualLine, String text, ErrorInfo info) {
		markStatusOnLine(actualLine, info, new StatusInfoAction.VerificationFailedInfoAction(failureStatus, info));
	}

	private void markStatusOnLine(int actualLine, ErrorInfo info, StatusInfoAction infoAction) {
		// Negative lines, such as the -1 used before any line starts, are ignored.
		if(isNonVisualLine(actualLine)) return;
		int visualLineAtActualLine = toVisualLine(actualLine);
		visualLineToLineStyleMap.put(visualLineAtActualLine, infoAction);
		// The first visual line always gets the given action. Continuation lines get pass until
		// the first one where info.errorAt reports the error, which gets the action and ends the
		// loop. E.g. three visual lines from 10 with errorAt(2) true give 10 failure, 11 pass, 12
		// failure. Lines after the error are left untouched.
		for (int i = 1; i < multipleVisualLines(actualLine); i++) {
			if(info.errorAt(i)) {
				visualLineToLineStyleMap.put(visualLineAtActualLine + i, infoAction);
				return;
			}
			visualLineToLineStyleMap.put(visualLineAtActualLine + i, new StatusInfoAction.PassInfoAction(successStatus));
		}
	}

	private boolean isNonVisualLine(int actualLine) {
		if(actualLine < 0) {
			return true;
		}
		return false;
	}

	public void reset() {
		visualLineToLineStyleMap.clear();
		clearTableExecutionResultCache();
	}

	private int toVisualLine(int line) {
		return getScenario().toVisualLineNumber(line);
	}

	private Scenario getScenario() {
		return sourceViewer.getScenario();
	}
	
	public void applyStyles(int currentLineNumber, String lineText) {
		int visualLineAtCurrentLineNumber = toVisualLine(currentLineNumber);
		// The first visual line uses indent 50 and continuation lines use 80; lines with no stored
		// status are left unstyled.
		applyStyleAtLine(lineText, visualLineAtCurrentLineNumber, 50);
		for (int i = 1; i < multipleVisualLines(currentLineNumber); i++) {
			applyStyleAtLine(lineText, visualLineAtCurrentLineNumber + i, 80);
		}
	}

	private void applyStyleAtLine(String lineText, int lineToPaint, int bulletIndent) {
		StatusInfoAction status = visualLineToLineStyleMap.get(lineToPaint);

		if (status != null) {
			status.lineDisplayStyle().applyStyle(lineToPaint, lineText, bulletIndent, sourceViewer);
		}
	}	
	
	public void failCell(final int tableIndex, final int rowIndex, final int columnIndex, ErrorInfo info) {
		sourceViewer.getEclipseTablesModel().failCell(tableIndex, rowIndex, columnIndex);
	}
	
	public void passCell(int tableIndex, int rowIndex, int columnIndex) {
		sourceViewer.getEclipseTablesModel().passCell(tableIndex, rowIndex, columnIndex);
	}

	public void update(Observable o, Object arg) {
		// Any notification from an observed object clears the line statuses and the table row
		// cache.
		reset();		
	}

	public void errorCell(int tableIndex, int rowIndex, int columnIndex) {
		sourceViewer.getEclipseTablesModel().errorCell(tableIndex, rowIndex, columnIndex);		
	}

	public void pass(int line, String text) {
		int visualLine = toVisualLine(line);
		for (int i = 0; i < multipleVisualLines(line); i++) {
			visualLineToLineStyleMap.put(visualLine + i, new StatusInfoAction.PassInfoAction(successStatus));
		}		
	}
	
	private int multipleVisualLines(int line) {
		return getScenario().numberOfVisualLinesAtActualLine(line);
	}
	
	public void tableDrivenScenarioExecutionStarted(int rowIndex) {
		currentExecutingRowForTableDrivenScenario = rowIndex;
		// Each row starts with an empty line map, so its snapshot holds only its own results.
		visualLineToLineStyleMap.clear();
	}
	
	public void tableDrivenScenarioExecutionEnd() {
		if(currentExecutingRowForTableDrivenScenario != -1) {
			// A copy is stored so clearing the live map for the next row leaves the snapshot
			// intact.
			tableDrivenExecutionStatusCache.put(currentExecutingRowForTableDrivenScenario, new HashMap<Integer, StatusInfoAction>(visualLineToLineStyleMap));
		}
	}
	
	public void setResultForCurrentRow(int selectedRow) {
		if(tableDrivenExecutionStatusCache.get(selectedRow) != null) {
			// Restores a copy so later updates do not alter the cached row; a row never run clears
			// the map and redraws the widget instead.
			visualLineToLineStyleMap = new HashMap<Integer, StatusInfoAction>(tableDrivenExecutionStatusCache.get(selectedRow));
		}
		else {
			visualLineToLineStyleMap.clear();
			styledText.redraw();
		}
	}
	
	public void clearTableExecutionResultCache() {
		tableDrivenExecutionStatusCache.clear();
	}

	public void paintCurrentExecutionResults() {
		// Reapplies every stored status with indent 50, using the scenario's current text at each
		// visual line.
		if(visualLineToLineStyleMap != null) {		
			for (Integer lineNo : visualLineToLineStyleMap.keySet()) {
				String lineContents = sourceViewer.getScenario().visualTextAtVisualLine(lineNo);
				LineDisplayStyle lineDisplayStyle = visualLineToLineStyleMap.get(lineNo).lineDisplayStyle();
				if(lineDisplayStyle != null) {
					lineDisplayStyle.applyStyle(lineNo, lineContents,50, sourceViewer);
				}
			}
		}
	}

	public StatusInfoAction errorInfoAtLine(int line) {
		return visualLineToLineStyleMap.get(line);
	}
	
	private final class PaintProcessor extends DefaultElementProcessor {
		private final Scenario scenario;
		private final PaintObjectEvent event;
		private final int lineIndex;

		private PaintProcessor(Scenario scenario, PaintObjectEvent event, int lineIndex) {
			this.scenario = scenario;
			this.event = event;
			this.lineIndex = lineIndex;
		}
		
		@Override
		public void listItem(int offset, ListItem item) {
			// Only a commented item whose original is an extracted item is handled here; all other
			// items take the default processing.
			if(item instanceof CommentedListItem) {
				ListItem originalListItem = ((CommentedListItem) item).getOriginalListItem();
				if(originalListItem instanceof ExtractedListItem) {
					extractedConcept(offset, (ExtractedListItem) originalListItem);
					return;
				}
			}
			super.listItem(offset, item);
		}

		public void extractedConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
			// Draws the concept bullet only when the extracted item starts at the painted line's
			// visual offset.
			if(offsetAtLine == scenario.visualOffsetAtVisualLine(lineIndex)) {
				DEFAULT_LINE_STYLE.paintObject(event);
			}
		}
	}


	public void paintPrecondition(ExecutionResult result, ExecutedStage method,	Precondition context) {
		// Results other than PASS, ERROR and FAIL find no color, so null is passed on.
		Color highlightColor = preconditionColors.get(result);
		sourceViewer.highlightPrecondition(context, highlightColor);		
	}
}
