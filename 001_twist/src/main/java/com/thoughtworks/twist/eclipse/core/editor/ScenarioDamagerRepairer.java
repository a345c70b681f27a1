/*
 * Works out how much of a scenario editor to restyle after an edit, and builds the style ranges
 * for those lines. Before each change, textChanging records where the edit began and how many
 * lines it added. The incremental strategy restyles from that line for that many lines, or for the
 * whole enclosing element when a workflow title line is edited; the entire strategy restyles every
 * visual line. For each line it clears the old bullets and backgrounds, asks a composite style
 * model for ranges, and merges ranges that share a span before adding them to the presentation.
 * The model is built lazily on the first presentation and dropped by dispose and reset.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.ActualOffset;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.core.editor.styling.BulletStyleProvider;
import com.thoughtworks.twist.eclipse.core.editor.styling.CompositeScenarioLineStyleModel;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioElementLineStyleModel;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioStyleModel;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioValidationLineStyleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class ScenarioDamagerRepairer implements IPresentationDamager,
		IPresentationRepairer, Disposable, TextChangeListener {

	/**
	 * Null until the first createPresentation, and null again after dispose or reset; the add and
	 * remove provider methods depend on it being set.
	 */
	private CompositeScenarioLineStyleModel model;
	// Fonts made for nested ranges, shared so that each distinct font is created only once.
	private static final Map<FontData, Font> inheritedFonts = new HashMap<FontData, Font>();
	/**
	 * Together with visualStartOffset, -1 means no edit has been recorded yet, so damagedLines
	 * covers every visual line.
	 */
	private int newLineCount = -1;
	private int visualStartOffset = -1;
	private ScenarioSourceViewer viewer;
	/**
	 * Presentation strategy chosen through current, so callers can swap between incremental and
	 * full restyling without changing the repair entry point.
	 */
	private abstract class CreatePresentation {
		public abstract void createPresentation(TextPresentation presentation, ITypedRegion damage);
	}	
	private final CreatePresentation INCREMENTAL = new CreatePresentation() {
		public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
			// For example, an edit at visual offset 40 that adds 2 lines restyles 3 lines,
			// starting at the visual line that holds offset 40.
			styleDamagedRegion(presentation, viewer.getScenario(), damagedLines(viewer.getScenario()), visualStartOffset);
		}
	};
	private final CreatePresentation ENTIRE = new CreatePresentation() {
		public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
			// Starts at offset 0 and covers visualLineCount lines, so every line is rebuilt
			// whatever edit was recorded.
			styleDamagedRegion(presentation, viewer.getScenario(), viewer.getScenario().visualLineCount(), 0);
		}
	};
	private CreatePresentation current = INCREMENTAL;

	public ScenarioDamagerRepairer(ScenarioSourceViewer viewer) {
		this.viewer = viewer;
		// Registers with the viewer as its damager.
		viewer.setDamager(this);
	}

	public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
		// The model needs the viewer's scenario and tables model, so it is built on first use
		// rather than in the constructor.
		if ((model == null)) 
			init();
		current.createPresentation(presentation, damage);
	}

	public void dispose() {
		if (model != null) {
			model.dispose();
			model = null;
		}
		// Runs even when the model is already null, so dispose can be called repeatedly.
		viewer.getDocumentAdapter().removeTextChangeListener(this);
	}

	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event,
			boolean documentPartitioningChanged) {
		if (isScenarioEmpty()) {
			clearBulletStyle(0, 1);
			return new Region(0,0);
		}
		else
			return new Region(0, 1);
	}

	private boolean isScenarioEmpty() {
		if (viewer.getScenario().markedupText().length() == 0)
			return true;
		else
			return false;		
	}

	public void setDocument(IDocument document) {
		// The document itself is unused; registering here is what makes textChanging record each
		// edit before the repair runs.
		viewer.getDocumentAdapter().addTextChangeListener(this);
	}

	public void textChanged(TextChangedEvent event) {
	}

	public void textChanging(TextChangingEvent event) {
		// Captured before the change is applied, so the offset refers to where the edit starts and
		// newLineCount counts the line breaks in the inserted text.
		visualStartOffset = event.start;
		newLineCount = event.newLineCount;
	}

	public void textSet(TextChangedEvent event) {
	}
	
	private void clearBulletStyle(int startLine, int lineCount) {
		viewer.getTextWidget().setLineBullet(startLine, lineCount, null);
		viewer.getTextWidget().setLineBackground(startLine, lineCount, null);
	}

	private void clearLineStyle(int lineNumber) {
		StyledText textWidget = viewer.getTextWidget();
		// Presentation may still be requested while the widget is being torn down, so styling
		// calls are skipped once it is disposed.
		if (!textWidget.isDisposed()) {
			textWidget.setLineBullet(lineNumber, 1, null);
			textWidget.setLineBackground(lineNumber, 1, null);
		}
	}

	private void init() {
		model = new CompositeScenarioLineStyleModel();
		BulletStyleProvider bulletStyle = new BulletStyleProvider(viewer);
		// Two providers are registered: element styling (with bullets and table data) first, then
		// validation styling.
		model.addPresentationProvider(new ScenarioElementLineStyleModel(viewer.getScenario(), bulletStyle, viewer.getEclipseTablesModel(), viewer));
		model.addPresentationProvider(new ScenarioValidationLineStyleModel(viewer.getScenario()));
	}

	private boolean isFirstTime() {
		if (visualStartOffset == -1 && newLineCount == -1)
			return true;
		else
			return false;
	}

	public void styleDamagedRegion(TextPresentation presentation, Scenario scenario, int damagedLines, int start) {
		// Lines are counted from the visual line containing start, so an edit in the middle of a
		// line still restyles that whole line.
		int lineNumber = scenario.visualLineAtVisualOffset(start);
		for (int count = 0; count < damagedLines; count++) {
			int currentLineNumber = lineNumber + count;
			// Clearing first stops bullets or backgrounds from a line's previous content surviving
			// when the model no longer supplies them.
			clearLineStyle(currentLineNumber); 
			List<StyleRange> styleRanges = model.lineGetStyle(scenario.visualOffsetAtVisualLine(currentLineNumber), currentLineNumber);
			styleRanges = mergeStyleRanges(styleRanges);
			for (StyleRange styleRange : styleRanges) {
				presentation.mergeStyleRange(styleRange);
			}
		}
	}

	// Combines styles of ranges covering the same text and passes fonts on to enclosed ranges.
	private List<StyleRange> mergeStyleRanges(List<StyleRange> styleRanges) {
		List<StyleRange> rangesToApply = new ArrayList<StyleRange>();
		for (StyleRange styleRange : styleRanges) {
			// The first range seen for a span absorbs the styles of every other range on that
			// span; later ranges for the same span take the moveToEnd path instead.
			if (alreadyIncluded(styleRange, rangesToApply)) {
				moveToEnd(styleRange, rangesToApply);
			} else {
				for (StyleRange toCompare : styleRanges) {
					if (isForSameRange(styleRange, toCompare) && !isSame(styleRange, toCompare)) {
						mergeStyle(styleRange, toCompare);
					} else {
						// isForSameRange implies encloses, so this branch only handles strictly
						// smaller ranges that lie inside styleRange.
						if (encloses(styleRange, toCompare) && (!isSame(styleRange, toCompare) )) {
							inheritFont(styleRange, toCompare);
						}
					}
				}
				rangesToApply.add(styleRange);
			}
		}
		return rangesToApply;
	}

	private void moveToEnd(StyleRange styleRange, List<StyleRange> rangesToApply) {
		StyleRange styleRangeToMove = null;
		for (StyleRange includedRange : rangesToApply) {
			if (isForSameRange(styleRange, includedRange))
				styleRangeToMove = styleRange;
		}
		if (styleRangeToMove != null) {
			rangesToApply.remove(styleRangeToMove);
			rangesToApply.add(styleRangeToMove);
		}				
	}
	private void inheritFont(StyleRange parent, StyleRange child) {
		if (parent.font != null && child.font == null) {
			FontData fontData = parent.font.getFontData()[0];
			// The child keeps the parent's font name and height and ORs in its own fontStyle, so a
			// bold parent with an italic child yields a bold italic font.
			child.font = inheritedFont(parent.font.getDevice(), new FontData(fontData.getName(), fontData.getHeight(), fontData.getStyle() | child.fontStyle));
		}
	}

	private static Font inheritedFont(Device device, FontData key) {
		Font font = inheritedFonts.get(key);
		// A cached font that was disposed elsewhere is replaced, so the cache never hands out a
		// disposed font.
		if (font == null || font.isDisposed()) {
			font = new Font(device, key);
			inheritedFonts.put(key, font);
		}
		return font;
	}

	private boolean encloses(StyleRange parent, StyleRange child) {
		boolean afterParentStart = (parent.start <= child.start );
		// Parent start 10, length 10; a child at 14 with length 6 gives 10 - 4 = 6 >= 6 and counts
		// as enclosed, while length 7 does not.
		boolean withinParentRange = (parent.length - (child.start - parent.start)) >= child.length;
		if (afterParentStart && withinParentRange)
			return true;
		else
			return false;
	}

	/**
	 * A font on toCompare replaces styleRange's font; otherwise the fontStyle bits are ORed
	 * together.
	 */
	private void mergeStyle(StyleRange styleRange, StyleRange toCompare) {
		if (styleRange.font != null) {
			FontData fontData = styleRange.font.getFontData()[0];
			if (toCompare.font != null) 
				styleRange.font = toCompare.font;
			else
				fontData.setStyle(fontData.getStyle() | toCompare.fontStyle);
		} else {
			if (toCompare.font != null) {
				styleRange.font = toCompare.font;
				FontData fontData = styleRange.font.getFontData()[0];
				fontData.setStyle(fontData.getStyle() | styleRange.fontStyle);
			} else
				styleRange.fontStyle |= toCompare.fontStyle;
		}
		// Foreground is always overwritten, so the last range in list order that shares the span
		// decides the colour.
		styleRange.foreground = toCompare.foreground;
	}

	private boolean isSame(StyleRange styleRange, StyleRange toCompare) {
		// Identity comparison, so a range is never merged with itself while distinct ranges with
		// equal attributes still merge.
		if (styleRange == toCompare)
			return true;
		else
			return false;
	}

	private boolean alreadyIncluded(StyleRange styleRange,
			List<StyleRange> rangesToApply) {
		for (StyleRange includedRange : rangesToApply) {
			if (isForSameRange(styleRange, includedRange)) 
				return true;
		}
		return false;
	}

	private boolean isForSameRange(StyleRange styleRange,
			StyleRange includedRange) {
		if (styleRange.start == includedRange.start && styleRange.length == includedRange.length)
			return true;
		else
			return false;
	}

	private int damagedLines(Scenario scenario) {
		// The first repair styles every line; after that, only the lines around the recorded edit
		// are styled.
		return isFirstTime() ? scenario.visualLineCount() : lineCountOfEnclosingElement();
	}

	private int lineCountOfEnclosingElement() {
		// One more than the number of inserted line breaks: pressing Enter gives newLineCount 1,
		// so both the split line and the new line are restyled.
		int lineCount = newLineCount + 1;
		Element enclosingElement = elementBeingEdited();
		Scenario scenario = viewer.getScenario();
		ActualOffset actualOffset = scenario.visualOffsetFor(visualStartOffset).toActualOffset();
		// The visual offset is mapped to an actual offset, then to an actual line number, and then
		// to that line within the enclosing element.
		Line lineBeingEdited = enclosingElement.lineAtLineNumber(scenario.actualLineAtActualOffset(actualOffset.offset()));
		if (lineBeingEdited instanceof WorkflowTitle)
			lineCount = enclosingElement.elementVisualLineCount();
		return lineCount;
	}
	
	private Element elementBeingEdited() {
		Scenario scenario = viewer.getScenario();
		ActualOffset actualOffset = scenario.visualOffsetFor(visualStartOffset).toActualOffset();
		return scenario.enclosingElement(actualOffset.offset());
	}

	public void switchToCompletePresentation() {
		current = ENTIRE;
	}
	
	public void switchToIncrementalPresentation() {
		current = INCREMENTAL;
	}

	public void reset() {
		// Besides dropping the model, dispose removes the text listener; edits are only recorded
		// again after setDocument registers it anew.
		dispose();
		newLineCount = -1;
		visualStartOffset = -1;
	}

	public void addToLineStyleModels(ScenarioStyleModel styleModel) {
		// Needs a presentation to have been created since the last reset or dispose, because until
		// then model is null.
		model.addPresentationProvider(styleModel);
	}
	
	public void removeFromLineStyleModels(ScenarioStyleModel styleModel) {
		model.removePresentationProvider(styleModel);
	}
	
}
