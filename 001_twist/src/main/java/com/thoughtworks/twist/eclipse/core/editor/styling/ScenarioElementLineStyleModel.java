/*
 * Produces style ranges for one scenario line by letting the scenario walk the line and call back
 * into this processor once per element. lineStyle records the visual line, clears the shared range
 * list and attribute stack, and then runs processLine. The callbacks add ranges to that list.
 * Start and end markers for bold and italic are paired through a stack. List-item callbacks also
 * set wrap indents on the viewer's text widget and apply bullets. The returned list is this
 * object's own field, and the next call clears it.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TagElement;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.fragments.Attribute;
import com.thoughtworks.twist.core.fragments.Bold;
import com.thoughtworks.twist.core.fragments.Heading;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Whitespace;
import com.thoughtworks.twist.core.fragments.Word;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.table.EclipseTablesModel;
import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions.ParameterStyleProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class ScenarioElementLineStyleModel implements ScenarioStyleModel, ElementProcessor {

	/**
	 * Created once on the default Display when the class is initialised, and shared by all
	 * instances.
	 */
	public static final Color PARAMETER_FOREGROUND = new Color(Display
			.getDefault(), 0, 102, 204);
	public static final Color BLOCK_PARAMETER_BACKGROUND = new Color(Display
			.getDefault(), 215, 240, 255);

	/**
	 * Reused across lineStyle calls and emptied at the start of each call.
	 */
	private final List<StyleRange> ranges = new ArrayList<StyleRange>();
	private final Scenario scenario;
	private final BulletStyleProvider bulletStyleProvider;
	private final EclipseTablesModel model;
	/**
	 * Holds bold and italic starts that are still waiting for their end marker. A comment callback
	 * replaces the whole stack.
	 */
	private Stack<StyleRange> commentStyleStack = new Stack<StyleRange>();
	/**
	 * Set by lineStyle before processing, because bullets and wrap indents in the callbacks are
	 * placed on this visual line.
	 */
	private int currentVisualLine;
	private final ScenarioSourceViewer sourceViewer;

	public ScenarioElementLineStyleModel(Scenario scenario, BulletStyleProvider bulletStyle, EclipseTablesModel model, ScenarioSourceViewer sourceViewer) {
		this.scenario = scenario;
		this.bulletStyleProvider = bulletStyle;
		this.model = model;
		this.sourceViewer = sourceViewer;

	}

	public List<StyleRange> lineStyle(int lineOffset, int currentVisualLine) {
		this.currentVisualLine = currentVisualLine;
		clear();
		scenario.processLine(lineOffset, this);
		return ranges;
	}

	/**
	 * The start offset is the marker's offset. The length is filled in only when endAttribute
	 * finds a matching end.
	 */
	public void startAttribute(int offset, Attribute start) {
		StyleRange currentRange = new StyleRange();
		currentRange.start = offset;
		currentRange.fontStyle = fontStyle(start);
		commentStyleStack.push(currentRange);
	}

	/**
	 * Any attribute other than Bold is treated as italic.
	 */
	private int fontStyle(Attribute a) {
		if (a instanceof Bold) {
			return SWT.BOLD;
		} else {
			return SWT.ITALIC;
		}
	}

	/**
	 * Pops the newest open start, and an end that arrives with an empty stack is ignored. If the
	 * popped start shares a style bit with the end, its length runs up to this offset. If the next
	 * start below began at the same offset, the end's style is OR-ed into that start and no range
	 * is added yet; otherwise a range is added. Example: bold at 4, italic at 4, italic end at 9
	 * turns the bold start into BOLD|ITALIC. Then a bold end at 9 adds one bold-italic range of
	 * length 5. A popped start that does not match is dropped.
	 */
	public void endAttribute(int offset, Attribute endAttribute) {
		if (!commentStyleStack.isEmpty()){
			StyleRange currentAttributeStartStyle = commentStyleStack.pop();
			if (isMatchingEndStyle(currentAttributeStartStyle, fontStyle(endAttribute))){
				currentAttributeStartStyle.length = offset - currentAttributeStartStyle.start;
				StyleRange r = peekForOverlappingStyle();
				if (r == null){
					ranges.add(currentAttributeStartStyle);
				}else if (isForSameTextRange(r, currentAttributeStartStyle)){
					r.fontStyle |= fontStyle(endAttribute);				
				}else{
					ranges.add(currentAttributeStartStyle);
				}
			}
		}
	}

	private StyleRange peekForOverlappingStyle() {
		return commentStyleStack.isEmpty() ? null : commentStyleStack.peek();
	}

	/**
	 * Matches when the start's font style and the end's font style share any bit.
	 */
	private boolean isMatchingEndStyle(StyleRange attributeStartStyle, int endingFontStyle) {
		if ((attributeStartStyle.fontStyle & endingFontStyle) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only the start offsets are compared; the lengths are not.
	 */
	private boolean isForSameTextRange(StyleRange r, StyleRange pop) {
		if (r == null) {
			return false;
		}
		if (r.start == pop.start){
			return true;
		}
		return false;
	}


	/**
	 * Uses a white background only when called on a UI thread. Otherwise getColour returns null
	 * and the background is left unset.
	 */
	public void headerLine(int offset, Heading heading) {
		StyleRange styleRange = new StyleRange(offset, heading.visibleLength(), PluginRegistry.getColor("TITLE_FOREGROUND"), getColour(SWT.COLOR_WHITE), SWT.NORMAL);
		styleRange.font = font("ArialNormal18");
		ranges.add(styleRange);
	}


	private Font font(String fontId) {
		return TwistCorePlugin.getDefault().getFontRegistry().get(fontId);
	}

	/**
	 * Delegates to ParameterStyleProcessor and collects every range it hands back into this line's
	 * list.
	 */
	public void parameter(int offset, Parameter parameter) {
		new ParameterStyleProcessor(new ParameterStyleProcessor.StyleRangeReceiver() {
			@Override
			public void useRange(StyleRange range) {
				ranges.add(range);
			}
		}).parameter(offset, parameter);
	}

	public void whitespace(int offset, Whitespace whitespace) {
	}

	public void word(int offset, Word word) {
	}

	/**
	 * Sets a wrap indent of 50 pixels on the current visual line. A commented item whose original
	 * was an extracted item gets the concept bullet over the extracted step length only. Every
	 * other item gets the simple bullet over its full length.
	 */
	public void listItem(int offset, ListItem item) {
		setLineIndent(1, 50);
		StyleRange range = ListItemStyleRangeFactory.getStyleRange(offset, item);
		ranges.add(range);
		if (item instanceof CommentedListItem) {
			CommentedListItem cl = (CommentedListItem)item;
			if (cl.getOriginalListItem() instanceof ExtractedListItem) {
				bulletStyleProvider.styleExtractedConcept(offset, ((ExtractedListItem)cl.getOriginalListItem()).extractedSteplength(), currentVisualLine);
				return;
			}
		}
		bulletStyleProvider.styleSimpleListItem(offset, item.length(), currentVisualLine);
	}

	/**
	 * Skipped when there is no viewer or its text widget is disposed, so ranges can still be
	 * computed without a live widget. The call indents lineCount lines starting at the current
	 * visual line.
	 */
	private void setLineIndent(int lineCount, int indent) {
		if (sourceViewer != null && !sourceViewer.getTextWidget().isDisposed()) {
			sourceViewer.getTextWidget().setLineWrapIndent(currentVisualLine, lineCount, indent);
		}
	}

	public void workflowTitle(int offset, WorkflowTitle title) {
		StyleRange styleRange = new StyleRange(offset, title.text().length(), PluginRegistry.getColor("WORKFLOW_TITLE_FOREGROUND"), PluginRegistry.getColor("WORKFLOW_TITLE_BACKGROUND"), SWT.BOLD);
		styleRange.font = font("ArialBold16");
		ranges.add(styleRange);
	}

	/**
	 * Display.getCurrent is null off the UI thread, and the null colour leaves the default in
	 * place.
	 */
	private Color getColour(int colour){
		return Display.getCurrent() == null ? null : Display.getCurrent().getSystemColor(colour);
	}

	private void clear() {
		commentStyleStack.clear();
		ranges.clear();
	}

	/**
	 * Tables are styled only when a tables model was given. The model adds its ranges directly
	 * into this line's list.
	 */
	public void table(int visualOffset, Table table) {
		if (model != null) {
			model.styleTable(ranges, visualOffset, table);
		}
	}

	@Override
	public void comment(int actualLineNumber, Comment comment) {
		// Comment lines are not indented when wrapped.
		int lineCount = 1;
		// A null comment falls back to a single line. Otherwise the comment reports how many
		// visual lines its actual line spans, and all of them get a zero indent.
		if (comment != null) {
		    lineCount = comment.visualLineCountAtActualLine(actualLineNumber);
		}
		setLineIndent(lineCount, 0);

		// A fresh stack, so attribute starts left open before the comment never pair with markers
		// inside it.
		commentStyleStack = new Stack<StyleRange>();
	}

	@Override
	public void list(int absoluteLineNumber, com.thoughtworks.twist.core.elements.List list) {
	}

	@Override
	public void tagElement(int offsetAtLine, TagElement tagElement) {
	}

	@Override
	public void preconditions(int absoluteLineNumber, PreconditionElement preconditionElement) {
	}

	@Override
	public void startScenario(Scenario scenario) {
	}

	/**
	 * Both the range and the concept bullet cover only the extracted step length, not the whole
	 * item.
	 */
	@Override
	public void extractedConcept(int offset, ExtractedListItem item) {
		setLineIndent(1, 50);
		ranges.add(new StyleRange(offset, item.extractedSteplength(), null, null));
		bulletStyleProvider.styleExtractedConcept(offset, item.extractedSteplength(), currentVisualLine);
	}

	/**
	 * Unlike listItem, no wrap indent is set. The range and the extracted-item bullet span the
	 * item's full length.
	 */
	@Override
	public void listItemExtracted(int offsetAtLine, ListItem listItem) {
		ranges.add(new StyleRange(offsetAtLine, listItem.length(), null, null));
		bulletStyleProvider.styleExtractedListItem(offsetAtLine, listItem.length(), currentVisualLine);
	}

	/**
	 * Uses the item's full length rather than its extracted step length, for both the range and
	 * the nested concept bullet.
	 */
	@Override
	public void nestedExtractConcept(int offsetAtLine, ExtractedListItem extractedListItem) {
		ranges.add(new StyleRange(offsetAtLine, extractedListItem.length(), null, null));
		bulletStyleProvider.styleNestedExtractedConcept(offsetAtLine, extractedListItem.length(), currentVisualLine);
	}

}
