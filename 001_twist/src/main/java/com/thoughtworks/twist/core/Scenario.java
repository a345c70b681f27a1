package com.thoughtworks.twist.core;

import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;
import com.thoughtworks.twist.core.refactoring.ParametersForRenameFromCode;
import com.thoughtworks.twist.core.refactoring.RenameAction;
import com.thoughtworks.twist.core.refactoring.RephrasedSentence;
import com.thoughtworks.twist.core.datatable.ParameterLookup;
import com.thoughtworks.twist.core.elements.Element;
import com.thoughtworks.twist.core.elements.Comment;
import com.thoughtworks.twist.core.elements.PreconditionChangeListener;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.line.LineChangeListener;
import com.thoughtworks.twist.core.line.ParameterizedLine;
import com.thoughtworks.twist.core.tag.TagChangeListener;
import com.thoughtworks.twist.core.tag.Taggable;
import com.thoughtworks.twist.core.tag.Tags;
import com.thoughtworks.twist.core.elements.ElementProcessor;
import com.thoughtworks.twist.core.elements.MetadataElement;
import com.thoughtworks.twist.core.elements.PreconditionElement;
import com.thoughtworks.twist.core.fragments.DynamicParameter;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.tags.TagElementVisitor;

import com.thoughtworks.twist.core.datatable.DataTable;
import com.thoughtworks.twist.core.datatable.DataTableFactory;
import com.thoughtworks.twist.core.elements.Table;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.Fixtures;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.CircularListItem;
import com.thoughtworks.twist.core.line.CommentedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.reference.PreconditionClassReference;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.core.actions.SmartAssistAction;
import com.thoughtworks.twist.core.assist.ContentAssistAction;
import com.thoughtworks.twist.core.assist.QuickAssistAction;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A scenario file read into elements: comments and headings, tags, contexts, metadata, workflows
 * and tables. The file's text is the actual (markup) text; the editor shows the visual text, with
 * markup hidden and parameters in quotes. Both have one line per line of the file, and a line's
 * shown text may span several visual lines. Lines are counted from 0.
 */
public class Scenario implements Taggable, IHavePreconditions, LineChangeListener {
	private final String filePath;
	private final NewLine newLine;
	/**
	 * The one lookup every parameter reads through; selecting a row changes what it answers
	 * without reading the text again.
	 */
	private final RowLookup lookup = new RowLookup();
	private List<Element> elements;
	private List<Line> lines;
	private int selectedIndex = -1;
	private ProblemModel problemModel = new ProblemModel();
	private final List<TextListener> textListeners = new ArrayList<TextListener>();
	private final List<TagChangeListener> tagListeners = new ArrayList<TagChangeListener>();
	private final List<PreconditionChangeListener> preconditionListeners = new ArrayList<PreconditionChangeListener>();
	/**
	 * Null until set; changes the scenario makes to itself then stay in memory only.
	 */
	private DocumentModifier documentModifier;

	public Scenario(String markupText, String filePath) {
		this.filePath = filePath;
		// Taken once from the first text; text read again later keeps this delimiter.
		this.newLine = NewLine.lineDelimiter(markupText);
		read(markupText);
	}

	private void read(String markupText) {
		// Elements and lines are rebuilt on each read, so Line objects kept from before a change
		// no longer belong to the scenario.
		elements = new ScenarioParser().parseElements(markupText, newLine, lookup);
		lines = new ArrayList<Line>();
		for (Element element : elements) {
			// Lines in element order, one per line of the file, so a line's index is its actual
			// line number.
			lines.addAll(element.lines());
		}
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * The file's name without its folder and extension, or "" for text that has no file.
	 */
	public String getName() {
		return filePath == null ? "" : ScenarioUtils.asScenarioName(new File(filePath));
	}

	public NewLine getNewLine() {
		return newLine;
	}

	public String lineDelimiter() {
		return newLine.text();
	}

	public ParameterLookup getLookup() {
		return lookup;
	}

	/**
	 * Shows the values of the data table row at the index, which the lookup gives; -1 when no row
	 * is selected.
	 */
	public void selectDataTableRow(int index, ParameterLookup rowLookup) {
		selectedIndex = index;
		lookup.select(rowLookup);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public List<Element> elements() {
		return Collections.unmodifiableList(elements);
	}

	/**
	 * All the lines of the scenario, one per line of the file.
	 */
	public List<Line> lines() {
		return Collections.unmodifiableList(lines);
	}

	// ---- text

	public String markedupText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			// A delimiter between lines and none after the last: lines "a" and "b" give "a\nb".
			text.append(i == 0 ? "" : newLine.text()).append(lines.get(i).markupText());
		}
		return text.toString();
	}

	/**
	 * The visual text: what the editor shows.
	 */
	public String text() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			text.append(i == 0 ? "" : newLine.text()).append(lines.get(i).text());
		}
		return text.toString();
	}

	public int markupTextLength() {
		return markedupText().length();
	}

	public int visualTextLength() {
		return text().length();
	}

	public int visualCharacterCount() {
		return visualTextLength();
	}

	public String visualTextRange(int visualStart, int length) {
		return text().substring(visualStart, visualStart + length);
	}

	// ---- offsets and lines

	public ActualOffset actualOffsetFor(int actualOffset) {
		return new ActualOffset(actualOffset, lines, newLine);
	}

	public VisualOffset visualOffsetFor(int visualOffset) {
		return new VisualOffset(visualOffset, lines, newLine);
	}

	public int toActualOffset(int visualOffset) {
		return visualOffsetFor(visualOffset).toActualOffset().offset();
	}

	/**
	 * The place on screen of an offset of the file. Hidden markup shows where the text after it
	 * starts, so the "#" of a step maps to the step's first character.
	 */
	public int toVisualOffset(int actualOffset) {
		int line = actualLineAtActualOffset(actualOffset);
		int inLine = actualOffset - actualOffsetAtActualLine(line);
		Line current = lines.get(line);
		int visual = 0;
		// Counts the visual characters whose markup starts at or before the offset. If markup "ab"
		// shows only "b", markup offsets 0 and 1 give visual 0 and 2 gives 1.
		while (visual < current.length() && current.toMarkupOffset(visual + 1) <= inLine) {
			visual++;
		}
		return visualStartOfLine(line) + visual;
	}

	public int actualLineAtActualOffset(int actualOffset) {
		return actualOffsetFor(actualOffset).toLineNumber();
	}

	public int actualOffsetAtActualLine(int actualLine) {
		int offset = 0;
		for (int i = 0; i < actualLine; i++) {
			// Asking for the line after the last gives the markup length plus one delimiter.
			offset += lines.get(i).markupLength() + newLine.text().length();
		}
		return offset;
	}

	/**
	 * The start of the file's line that holds the offset.
	 */
	public int actualStartOfLineFor(int actualOffset) {
		return actualOffsetFor(actualOffset).startOfLine().offset();
	}

	/**
	 * The end of the file's line that holds the end of the range, before its delimiter.
	 */
	public int actualEndOfLineFor(int actualOffset, int length) {
		// The end of the range picks the line, so a range over several lines ends at the end of
		// its last line.
		return actualOffsetFor(actualOffset + length).endOfLine().offset();
	}

	private int visualStartOfLine(int actualLine) {
		int offset = 0;
		for (int i = 0; i < actualLine; i++) {
			offset += lines.get(i).length() + newLine.text().length();
		}
		return offset;
	}

	public int numberOfVisualLinesAtActualLine(int actualLine) {
		// Asked of the element, since a line may show on several visual lines, as a concept with
		// its steps does.
		return enclosingElementAtLine(actualLine).visualLineCountAtActualLine(actualLine);
	}

	/**
	 * The first visual line of the file's line.
	 */
	public int toVisualLineNumber(int actualLine) {
		int visualLine = 0;
		// Stops at the last line, so a line past the end gives the total number of visual lines.
		for (int i = 0; i < actualLine && i < lines.size(); i++) {
			visualLine += numberOfVisualLinesAtActualLine(i);
		}
		return visualLine;
	}

	/**
	 * The file's line that shows on the visual line.
	 */
	public int toActualLineNumber(int visualLine) {
		int first = 0;
		for (int i = 0; i < lines.size(); i++) {
			first += numberOfVisualLinesAtActualLine(i);
			if (visualLine < first) {
				return i;
			}
		}
		// A visual line past the end maps to the last line of the file.
		return lines.size() - 1;
	}

	public int visualLineCount() {
		return toVisualLineNumber(lines.size());
	}

	public int visualLineAtVisualOffset(int visualOffset) {
		return visualOffsetFor(visualOffset).toLineNumber();
	}

	public int visualLineAtActualOffset(int actualOffset) {
		return visualLineAtVisualOffset(toVisualOffset(actualOffset));
	}

	public int visualOffsetAtVisualLine(int visualLine) {
		String text = text();
		int offset = 0;
		for (int line = 0; line < visualLine; line++) {
			// Counts delimiters in the visual text, so the inner lines of a shown concept count as
			// visual lines.
			offset = text.indexOf(newLine.text(), offset) + newLine.text().length();
		}
		return offset;
	}

	public String visualTextAtVisualLine(int visualLine) {
		String text = text();
		int start = visualOffsetAtVisualLine(visualLine);
		int end = text.indexOf(newLine.text(), start);
		// The last visual line has no delimiter after it.
		return text.substring(start, end < 0 ? text.length() : end);
	}

	public String visualTextAtVisualLine(Integer visualLine) {
		return visualTextAtVisualLine(visualLine.intValue());
	}

	// ---- elements

	private Element enclosingElementAtLine(int actualLine) {
		for (Element element : elements) {
			if (element.containsLine(actualLine)) {
				return element;
			}
		}
		// A line that no element holds goes to the last element; callers that care check
		// containsLine again.
		return elements.get(elements.size() - 1);
	}

	/**
	 * The element that holds the offset of the file.
	 */
	public Element enclosingElement(int actualOffset) {
		return enclosingElementAtLine(actualLineAtActualOffset(actualOffset));
	}

	public <T extends Element> List<T> collect(Class<T> type) {
		List<T> collected = new ArrayList<T>();
		for (Element element : elements) {
			if (type.isInstance(element)) {
				collected.add(type.cast(element));
			}
		}
		return collected;
	}

	public <T extends Line> List<T> collectLines(Class<T> type) {
		List<T> collected = new ArrayList<T>();
		for (Line line : lines) {
			if (type.isInstance(line)) {
				collected.add(type.cast(line));
			}
		}
		return collected;
	}

	/**
	 * The lines that the range of the file touches, in order.
	 */
	public LinesInRange linesInRange(int actualOffset, int length) {
		int first = actualLineAtActualOffset(actualOffset);
		int last = actualLineAtActualOffset(actualOffset + length);
		// An end offset at the end of a line stays on that line. Copied out of the subList view.
		return new LinesInRange(new ArrayList<Line>(lines.subList(first, last + 1)));
	}

	/**
	 * The parameters of the steps and contexts, in order.
	 */
	public List<Parameter> collectParameters() {
		List<Parameter> parameters = new ArrayList<Parameter>();
		// Contexts first, then steps in document order; duplicates are kept.
		for (Precondition precondition : preconditions()) {
			parameters.addAll(precondition.parameters());
		}
		for (ListItem item : collectLines(ListItem.class)) {
			parameters.addAll(item.parameters());
		}
		return parameters;
	}

	/**
	 * The names of the data table columns that the steps and contexts use, each once.
	 */
	public Set<String> collectDynamicParameters() {
		// Insertion-ordered: a name's first use decides its place, and repeats are dropped.
		Set<String> names = new LinkedHashSet<String>();
		for (Parameter parameter : collectParameters()) {
			if (parameter instanceof DynamicParameter) {
				names.add(((DynamicParameter) parameter).paramName());
			}
		}
		return names;
	}

	/**
	 * The title of the workflow that holds the actual line, or null when the line is in none or the
	 * workflow has no title.
	 */
	public WorkflowTitle getCurrentWorkFlowTitle(int actualLine) {
		Element element = enclosingElementAtLine(actualLine);
		// containsLine is checked again, because the fallback element may not hold the line.
		return element instanceof com.thoughtworks.twist.core.elements.List && element.containsLine(actualLine)
				? ((com.thoughtworks.twist.core.elements.List) element).title()
				: null;
	}

	/**
	 * The first metadata element with the key, or null.
	 */
	public MetadataElement findMetadataElement(String key) {
		for (MetadataElement element : collect(MetadataElement.class)) {
			// When several elements have the key, the first wins.
			if (element.getProperty(key) != null) {
				return element;
			}
		}
		return null;
	}

	/**
	 * The concept on the line that holds the offset of the file, or null.
	 */
	public ExtractedListItem conceptAt(int actualOffset) {
		Line line = actualOffsetFor(actualOffset).line();
		return line instanceof ExtractedListItem ? (ExtractedListItem) line : null;
	}

	/**
	 * Whether the offset of the file is on the contexts line.
	 */
	public boolean isAtPrecondition(int actualOffset) {
		return enclosingElement(actualOffset) instanceof PreconditionElement;
	}

	/**
	 * The text a rename works on at the offset of the file: the step as written without its "#",
	 * the context or the table's column that holds the offset, or else the line's markup.
	 */
	public String renameableText(int actualOffset) {
		Line line = actualOffsetFor(actualOffset).line();
		// On a step line, the step text is returned wherever on the line the offset is.
		if (line instanceof ListItem) {
			return ((ListItem) line).workflowStep();
		}
		Element element = enclosingElement(actualOffset);
		if (element instanceof PreconditionElement) {
			int inLine = actualOffset - actualStartOfLineFor(actualOffset);
			for (Precondition precondition : ((PreconditionElement) element).preconditions()) {
				int start = line.markupText().indexOf(precondition.markupText());
				// Inclusive at both ends, so an offset just after a context still picks it.
				if (start >= 0 && inLine >= start && inLine <= start + precondition.markupText().length()) {
					return precondition.markupText();
				}
			}
		}
		int[] column = columnAt(actualOffset);
		if (column != null) {
			return line.markupText().substring(column[0], column[1]);
		}
		return line.markupText();
	}

	public boolean isManual() {
		MetadataElement type = findMetadataElement(MetadataElement.TYPE);
		// The type value is compared ignoring case.
		return type != null && MetadataElement.MANUAL.equalsIgnoreCase(type.getProperty(MetadataElement.TYPE));
	}

	public List<Tag> tags() {
		List<Tag> tags = new ArrayList<Tag>();
		for (TagElement element : collect(TagElement.class)) {
			tags.addAll(element.tags());
		}
		return tags;
	}

	/**
	 * Visits each tag line with where it starts in the file and the length of its markup.
	 */
	public void getTagElementOffsets(TagElementVisitor visitor) {
		for (TagElement element : collect(TagElement.class)) {
			visitor.visit(actualOffsetAtActualLine(element.actualStartLineNumber()), element.elementMarkupText().length(), element.tags());
		}
	}

	public List<Precondition> preconditions() {
		List<Precondition> preconditions = new ArrayList<Precondition>();
		for (PreconditionElement element : collect(PreconditionElement.class)) {
			preconditions.addAll(element.preconditions());
		}
		return preconditions;
	}

	public List<Problem> problems() {
		return problemModel.problems();
	}

	// ---- editing

	public void addTextListener(TextListener listener) {
		textListeners.add(listener);
	}

	public void removeTextListener(TextListener listener) {
		textListeners.remove(listener);
	}

	/**
	 * Where the changes the scenario makes to itself (tags, contexts, edited lines) are written.
	 */
	public void setDocumentModifier(DocumentModifier documentModifier) {
		this.documentModifier = documentModifier;
	}

	/**
	 * Takes a change of the file's text into the scenario, which reads the new text again; the
	 * text listeners hear of the part of the visual text that changed, so that a widget keeps its
	 * caret where the change puts it.
	 */
	public void replaceMarkupTextRange(int actualOffset, int length, String text) {
		String markup = markedupText();
		String oldText = text();
		String newMarkup = markup.substring(0, actualOffset) + text + markup.substring(actualOffset + length);
		// Parsed as a separate scenario, so textChanging can still be told while this one holds
		// the old lines.
		String newText = new Scenario(newMarkup, filePath).text();
		int start = 0;
		// The common prefix and suffix of the old and new visual text bound the change. Typing "x"
		// between "ab" and "c" gives start 2, end 1, replaced "" and inserted "x".
		while (start < oldText.length() && start < newText.length() && oldText.charAt(start) == newText.charAt(start)) {
			start++;
		}
		int end = 0;
		// Bounded by the length left after the prefix, so prefix and suffix never overlap: "aa" to
		// "aaa" gives start 2, end 0, inserted "a".
		while (end < oldText.length() - start && end < newText.length() - start
				&& oldText.charAt(oldText.length() - 1 - end) == newText.charAt(newText.length() - 1 - end)) {
			end++;
		}
		String replaced = oldText.substring(start, oldText.length() - end);
		String inserted = newText.substring(start, newText.length() - end);
		// Copies let a listener add or remove listeners while it is being told.
		for (TextListener listener : new ArrayList<TextListener>(textListeners)) {
			listener.textChanging(this, start, count(replaced), inserted, count(inserted), replaced.length(), inserted.length());
		}
		// textChanging comes before the read and textChanged after it.
		read(newMarkup);
		for (TextListener listener : new ArrayList<TextListener>(textListeners)) {
			listener.textChanged(this, start, count(replaced), inserted, count(inserted), replaced.length(), inserted.length());
		}
	}

	private int count(String text) {
		// The number of delimiters: split with -1 keeps trailing empty parts, so "a\n" gives 1 and
		// "" gives 0.
		return text.split(java.util.regex.Pattern.quote(newLine.text()), -1).length - 1;
	}

	/**
	 * Changes the scenario and writes the change through the document modifier, when there is one.
	 */
	void modify(int actualOffset, int length, String text) {
		// Both take offsets into the text as it was before the change.
		replaceMarkupTextRange(actualOffset, length, text);
		if (documentModifier != null) {
			documentModifier.modify(actualOffset, length, text);
		}
	}

	/**
	 * Writes the scenario's markup over the document, whose text had the given length; used after
	 * the scenario changed its parameters in place.
	 */
	public void persist(int oldMarkupLength) {
		if (documentModifier != null) {
			// Replaces the whole document, since changes made in place have no single range.
			documentModifier.modify(0, oldMarkupLength, markedupText());
		}
	}

	/**
	 * Gives the actual line new markup, for example a table row edited in its widget.
	 */
	public void lineChanged(int actualLine, String text, int caretOffset) {
		int start = actualOffsetAtActualLine(actualLine);
		// Replaces the line's markup only; its delimiter stays.
		modify(start, lines.get(actualLine).markupLength(), text);
	}

	/**
	 * The markup of the part of the file that shows in the visual range, as it is copied.
	 */
	public String copySelection(int visualStart, int length) {
		// Both ends are mapped to markup, so hidden markup inside the selection is copied too.
		return markedupText().substring(toActualOffset(visualStart), toActualOffset(visualStart + length));
	}

	/**
	 * Turns the "value" parameters of the line at the visual offset (a step or the contexts) into
	 * the data table column &lt;name&gt;.
	 */
	public void addDynamicParameter(String value, String parameterName, VisualOffset visualOffset) {
		Line line = visualOffset.toActualOffset().line();
		for (ParameterizedLine parameterized : parameterizedLines(line)) {
			List<Parameter> parameters = parameters(parameterized);
			for (int i = 0; i < parameters.size(); i++) {
				// Every static parameter on the line with that value is swapped, not only the one
				// at the offset.
				if (parameters.get(i) instanceof StaticParameter && parameters.get(i).value().equals(value)) {
					parameterized.swapWithDynamicParameter(i, parameterName);
				}
			}
		}
	}

	/**
	 * Renames the data table column in every step and context that uses it.
	 */
	public void renameDynamicParameter(String oldName, String newName) {
		for (ParameterizedLine parameterized : parameterizedLines(null)) {
			List<Parameter> parameters = parameters(parameterized);
			for (int i = 0; i < parameters.size(); i++) {
				if (parameters.get(i) instanceof DynamicParameter && ((DynamicParameter) parameters.get(i)).paramName().equals(oldName)) {
					parameterized.swapWithDynamicParameter(i, newName);
				}
			}
		}
	}

	/**
	 * Writes the value in place of the data table column in every step and context, for a column
	 * that is deleted.
	 */
	public void updateParamInScenarioWithDefaultValue(String parameterName, String value) {
		for (ParameterizedLine parameterized : parameterizedLines(null)) {
			// A parameterized line here is either a step or a context.
			if (parameterized instanceof ListItem) {
				((ListItem) parameterized).swapBackWithStaticParameters(parameterName, value);
			} else {
				((Precondition) parameterized).swapBackWithStaticParameters(parameterName, value);
			}
		}
	}

	/**
	 * The steps and contexts of the line, or of the whole scenario for null.
	 */
	private List<ParameterizedLine> parameterizedLines(Line line) {
		List<ParameterizedLine> parameterized = new ArrayList<ParameterizedLine>();
		for (PreconditionElement element : collect(PreconditionElement.class)) {
			// Contexts are matched by the markup of their element's first line, steps by identity.
			if (line == null || element.lines().get(0).markupText().equals(line.markupText())) {
				parameterized.addAll(element.preconditions());
			}
		}
		for (ListItem item : collectLines(ListItem.class)) {
			if (line == null || item == line) {
				parameterized.add(item);
			}
		}
		return parameterized;
	}

	private static List<Parameter> parameters(ParameterizedLine line) {
		return line instanceof ListItem ? ((ListItem) line).parameters() : ((Precondition) line).parameters();
	}

	public boolean hasUnimplementedSteps() {
		for (Problem problem : problems()) {
			// Only problems in the editor's text count, so unimplemented contexts do not.
			if (problem.isUnimplemented() && problem.isEditorRelatedProblem()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasInvalidSteps() {
		for (Problem problem : problems()) {
			if (!problem.isUnimplemented() && problem.isEditorRelatedProblem()) {
				return true;
			}
		}
		return false;
	}

	// ---- tags

	public void addTagChangeListener(TagChangeListener listener) {
		tagListeners.add(listener);
	}

	public void removeTagChangeListener(TagChangeListener listener) {
		tagListeners.remove(listener);
	}

	public void addTag(Tag tag) {
		// tags() builds a new list, so this changes nothing until writeTags.
		List<Tag> tags = tags();
		tags.add(tag);
		// Listeners get the old length of the tag line, 0 when there was none.
		int oldLength = writeTags(tags);
		for (TagChangeListener listener : new ArrayList<TagChangeListener>(tagListeners)) {
			listener.tagAdded(tag, oldLength);
		}
	}

	public void removeTag(Tag tag) {
		List<Tag> tags = tags();
		tags.remove(tag);
		int oldLength = writeTags(tags);
		for (TagChangeListener listener : new ArrayList<TagChangeListener>(tagListeners)) {
			listener.tagRemoved(tag, oldLength);
		}
	}

	public void updateTag(Tag from, Tag to) {
		List<Tag> tags = tags();
		// The old tag must be present; set throws for the -1 that indexOf gives otherwise.
		tags.set(tags.indexOf(from), to);
		int oldLength = writeTags(tags);
		for (TagChangeListener listener : new ArrayList<TagChangeListener>(tagListeners)) {
			listener.tagUpdated(from, to, oldLength);
		}
	}

	/**
	 * Writes the tag line, and returns the length its markup had.
	 */
	private int writeTags(List<Tag> tags) {
		List<TagElement> elements = collect(TagElement.class);
		// Null means no tags, so the tag line is taken away.
		String line = tags.isEmpty() ? null : TagElement.PREFIX + " " + new Tags(tags).asString();
		if (elements.isEmpty()) {
			List<PreconditionElement> contexts = collect(PreconditionElement.class);
			// A new tag line goes above the contexts, or after an opening heading when there are
			// no contexts.
			writeLine(contexts.isEmpty() ? headerEnd() : contexts.get(0).actualStartLineNumber(), -1, line);
			// 0 tells the listeners there was no tag line before.
			return 0;
		}
		int oldLength = elements.get(0).elementMarkupText().length();
		writeLine(elements.get(0).actualStartLineNumber(), oldLength, line);
		return oldLength;
	}

	/**
	 * The line after a heading that opens the scenario, where header lines are inserted.
	 */
	private int headerEnd() {
		Line first = lines.get(0);
		// Only a heading on the first line moves the insertion point.
		return first instanceof Comment.CommentLine && ((Comment.CommentLine) first).isHeading() ? 1 : 0;
	}

	/**
	 * Replaces the line of the old length at the actual line with the text, takes the line away
	 * when the text is null, or inserts the text as a new line there when the old length is -1.
	 */
	private void writeLine(int actualLine, int oldLength, String text) {
		// An old length of -1 with null text does nothing: there is no line to take away.
		if (oldLength >= 0 && text != null) {
			modify(actualOffsetAtActualLine(actualLine), oldLength, text);
		} else if (oldLength >= 0) {
			boolean last = actualLine == lines.size() - 1;
			int start = last && actualLine > 0 ? actualOffsetAtActualLine(actualLine) - newLine.text().length() : actualOffsetAtActualLine(actualLine);
			// A lone line has no delimiter to take.
			modify(start, oldLength + (actualLine > 0 || !last ? newLine.text().length() : 0), "");
		} else if (text != null && actualLine < lines.size()) {
			// Inserts before the existing line, with a delimiter after the new text.
			modify(actualOffsetAtActualLine(actualLine), 0, text + newLine.text());
		} else if (text != null) {
			// At or past the end, the text is appended after a delimiter.
			modify(markupTextLength(), 0, newLine.text() + text);
		}
	}

	// ---- contexts

	public void addPreconditionChangeListener(PreconditionChangeListener listener) {
		preconditionListeners.add(listener);
	}

	public void removePreconditionChangeListener(PreconditionChangeListener listener) {
		preconditionListeners.remove(listener);
	}

	public int preconditionElementStartLineNumber() {
		List<PreconditionElement> elements = collect(PreconditionElement.class);
		// Only the first contexts element counts.
		return elements.isEmpty() ? -1 : elements.get(0).actualStartLineNumber();
	}

	/**
	 * Problems of the contexts are shown for automated scenarios only.
	 */
	public boolean shouldMarkProblems() {
		return !isManual();
	}

	public void addPrecondition(Precondition precondition) {
		List<Precondition> preconditions = preconditions();
		preconditions.add(precondition);
		int oldLength = writePreconditions(preconditions);
		for (PreconditionChangeListener listener : new ArrayList<PreconditionChangeListener>(preconditionListeners)) {
			listener.addedPrecondition(precondition, oldLength);
		}
	}

	public void removePrecondition(Precondition precondition) {
		List<Precondition> preconditions = preconditions();
		preconditions.remove(precondition);
		int oldLength = writePreconditions(preconditions);
		for (PreconditionChangeListener listener : new ArrayList<PreconditionChangeListener>(preconditionListeners)) {
			listener.removedPrecondition(precondition, oldLength);
		}
	}

	public void updatePrecondition(Precondition from, Precondition to) {
		List<Precondition> preconditions = preconditions();
		preconditions.set(preconditions.indexOf(from), to);
		int oldLength = writePreconditions(preconditions);
		for (PreconditionChangeListener listener : new ArrayList<PreconditionChangeListener>(preconditionListeners)) {
			listener.updatedPrecondition(from, to, oldLength);
		}
	}

	/**
	 * Writes the contexts in the new order.
	 */
	public void reorderPreconditions(List<Precondition> preconditions) {
		// Read before writing, so the listeners get the element as it was.
		List<PreconditionElement> old = collect(PreconditionElement.class);
		writePreconditions(new ArrayList<Precondition>(preconditions));
		for (PreconditionChangeListener listener : new ArrayList<PreconditionChangeListener>(preconditionListeners)) {
			// Null when there was no contexts line before.
			listener.allPreconditionsChanged(old.isEmpty() ? null : old.get(0));
		}
	}

	/**
	 * Writes the context line, and returns the length its markup had.
	 */
	private int writePreconditions(List<Precondition> preconditions) {
		List<PreconditionElement> elements = collect(PreconditionElement.class);
		// Null means no contexts, so the line is taken away.
		String line = preconditions.isEmpty() ? null : PreconditionElement.markupFor(preconditions);
		if (elements.isEmpty()) {
			List<TagElement> tags = collect(TagElement.class);
			// A new contexts line goes after the tag line, or after an opening heading when there
			// are no tags.
			writeLine(tags.isEmpty() ? headerEnd() : tags.get(0).actualStartLineNumber() + 1, -1, line);
			return 0;
		}
		int oldLength = elements.get(0).elementMarkupText().length();
		writeLine(elements.get(0).actualStartLineNumber(), oldLength, line);
		return oldLength;
	}

	// ---- processing

	/**
	 * Calls the processor for the scenario and then for each element, in document order.
	 */
	public void process(ElementProcessor processor) {
		processor.startScenario(this);
		int offset = 0;
		for (Element element : elements) {
			// Each element gets the offset where it starts: the counts of the elements before it
			// plus one delimiter after each.
			element.process(processor, offset);
			offset += element.elementCharacterCount() + newLine.text().length();
		}
	}

	/**
	 * Calls the processor for the line of the file that shows at the visual offset: first for the
	 * element that holds it, with that line's number, then for the line's fragments.
	 */
	public void processLine(int visualOffset, ElementProcessor processor) {
		int actualLine = visualOffsetFor(visualOffset).toActualOffset().toLineNumber();
		// The element gets the visual start of the line, not the offset given.
		enclosingElementAtLine(actualLine).processLine(processor, actualLine, visualStartOfLine(actualLine));
	}

	/**
	 * The lookup of the dynamic parameters: the selected data table row, or the parameter names
	 * when none is selected.
	 */
	private static class RowLookup implements ParameterLookup {
		/**
		 * Until a row is selected, parameters read through the default lookup.
		 */
		private ParameterLookup row = new DefaultParameterLookup();

		void select(ParameterLookup selected) {
			row = selected;
		}

		public String lookup(String parameterName) {
			return row.lookup(parameterName);
		}
	}

	// ---- validation, references, moves and edits

	/**
	 * An empty scenario, as for a file that cannot be read.
	 */
	public Scenario(NewLine newLine) {
		// With no file path, getName gives "".
		this(null, newLine);
	}

	/**
	 * An empty scenario that stands for the file, e.g. in a list of the files that use a step.
	 */
	public Scenario(String filePath, NewLine newLine) {
		this.filePath = filePath;
		this.newLine = newLine;
		// Reads empty text, so the elements are whatever the parser makes of it.
		read("");
	}

	/**
	 * Checks the scenario against the code it binds to: each workflow title's fixtures, each step
	 * under its workflow's fixtures, each context, and each data table column a step uses. The
	 * problems found replace those of problems() and are also told to the listener, against the
	 * selected data table row. Disabled steps are passed over, and a manual scenario binds to no
	 * code, so it has no problems.
	 */
	public void validate(RuntimeLanguage runtime, ValidationModel model, ValidationListener listener) {
		// The problems of the last validation are dropped first, so a manual scenario ends with
		// none.
		problemModel = new ProblemModel();
		// Problems found from here on are against the selected row.
		problemModel.setIndex(selectedIndex);
		if (isManual()) {
			return;
		}
		ValidationListener both = new BothListeners(problemModel, listener);
		// Without a file there is no data table to read columns from.
		java.util.List<String> columns = filePath == null ? DataTable.NONE.parameterNames() : DataTableFactory.getDataTable(filePath)
				.parameterNames();
		for (com.thoughtworks.twist.core.elements.List list : collect(com.thoughtworks.twist.core.elements.List.class)) {
			validateList(list, runtime, model, both, columns);
		}
		java.util.List<Precondition> preconditions = preconditions();
		for (int position = 0; position < preconditions.size(); position++) {
			// Contexts are checked with no fixture, all at the contexts line, each by its
			// position.
			model.validatePrecondition(preconditions.get(position), runtime, Fixture.NULL_FIXTURE, both, preconditionElementStartLineNumber(),
					position);
		}
	}

	private void validateList(com.thoughtworks.twist.core.elements.List list, RuntimeLanguage runtime, ValidationModel model,
			ValidationListener listener, java.util.List<String> columns) {
		int line = list.actualStartLineNumber();
		WorkflowTitle title = list.title();
		if (title != null) {
			int from = 0;
			for (Fixture fixture : title.fixtures()) {
				// Searched from the end of the previous name, so a name that repeats is found at
				// its own place.
				from = title.markupText().indexOf(fixture.fixtureName(), from);
				model.validateWorkflowTitle(runtime, fixture, listener, line, actualOffsetAtActualLine(line) + from);
				from += fixture.fixtureName().length();
			}
			// Steps start on the line after the title.
			line++;
		}
		Fixtures fixtures = list.fixtures();
		for (ListItem item : list.listItems()) {
			int offset = actualOffsetAtActualLine(line);
			// A plain step in a workflow without a title is reported rather than looked up; steps
			// of other kinds are not looked up here.
			if (item instanceof CircularListItem) {
				listener.circularReferenceFound(line, offset, (CircularListItem) item);
			} else if (item instanceof SimpleListItem && title == null) {
				listener.workflowTitleNotPresent(line, offset, item);
			} else if (item instanceof SimpleListItem) {
				model.validateListItem(runtime, fixtures, (SimpleListItem) item, listener, line, offset);
			}
			// Disabled steps get no parameter check.
			if (!item.cantExecute()) {
				for (Parameter parameter : item.parameters()) {
					if (parameter instanceof DynamicParameter && !columns.contains(((DynamicParameter) parameter).paramName())) {
						// The offset of the parameter's first appearance in the step's markup.
						listener.invalidParameter(line, offset + item.markupText().indexOf(parameter.markupText()), parameter);
					}
				}
			}
			// Each step is taken to fill one line of the file after the title.
			line++;
		}
	}

	/**
	 * What the scenario refers to at the offset of the file: a step's method (see
	 * ListItem.referenceAt), the class of the workflow title's fixture, context or table there, the
	 * member that a table's column there binds to, or Reference.NULL.
	 */
	public Reference referenceAt(int actualOffset, RuntimeLanguage runtime) {
		int lineNumber = actualLineAtActualOffset(actualOffset);
		Line line = lines.get(lineNumber);
		int inLine = actualOffset - actualOffsetAtActualLine(lineNumber);
		Element element = enclosingElementAtLine(lineNumber);
		if (line instanceof ListItem) {
			Fixtures fixtures = ((com.thoughtworks.twist.core.elements.List) element).fixtures();
			// A step gets a column in its visual text, where its parameters are found.
			return ((ListItem) line).referenceAt(runtime, toVisualOffset(actualOffset) - visualStartOfLine(lineNumber), fixtures);
		}
		if (line instanceof WorkflowTitle) {
			return fixtureAt((WorkflowTitle) line, inLine, runtime);
		}
		if (element instanceof PreconditionElement) {
			Precondition precondition = preconditionAt((PreconditionElement) element, line, inLine);
			// An offset outside every context's markup gives Reference.NULL.
			return precondition == null ? Reference.NULL : new PreconditionClassReference(precondition.asFixtureName(runtime.language()),
					new String[0]);
		}
		if (element instanceof Table) {
			SimpleNameClassReference table = new SimpleNameClassReference(((Table) element).asFixture().toClassNameIn(runtime.language()));
			int[] column = columnAt(actualOffset);
			if (column == null) {
				return table;
			}
			// A column binds to its setter, a verification column ("total?") to its method.
			String name = line.markupText().substring(column[0], column[1]);
			return name.endsWith("?") ? new MethodReference(runtime.language().toMethodName(name.replace("?", "")), table, new Parameter[0])
					: new MethodReference(runtime.language().setterName(name), table, new Parameter[] { new StaticParameter("String") });
		}
		return Reference.NULL;
	}

	/**
	 * Where the name of the column that holds the offset of the file starts and ends in the line,
	 * or null when the offset is not on a table's line of columns.
	 */
	private int[] columnAt(int actualOffset) {
		int lineNumber = actualLineAtActualOffset(actualOffset);
		Element element = enclosingElementAtLine(lineNumber);
		// Only the line right after the table's first line holds column names.
		if (!(element instanceof Table) || lineNumber != element.actualStartLineNumber() + 1) {
			return null;
		}
		String markup = lines.get(lineNumber).markupText();
		int inLine = actualOffset - actualOffsetAtActualLine(lineNumber);
		// Searches back from one before the offset, so an offset just after a '|' stays in the
		// column to its left. In "| a | b |" offset 4 gives "a" and offset 5 gives "b".
		int start = markup.lastIndexOf('|', Math.max(0, inLine - 1)) + 1;
		int end = markup.indexOf('|', start) < 0 ? markup.length() : markup.indexOf('|', start);
		while (start < end && Character.isWhitespace(markup.charAt(start))) {
			start++;
		}
		while (end > start && Character.isWhitespace(markup.charAt(end - 1))) {
			end--;
		}
		// A blank cell gives null.
		return start < end ? new int[] { start, end } : null;
	}

	/**
	 * The class of the title's fixture whose name holds the offset in the line, or of the last
	 * fixture named before it.
	 */
	private Reference fixtureAt(WorkflowTitle title, int inLine, RuntimeLanguage runtime) {
		Reference reference = Reference.NULL;
		int from = 0;
		for (Fixture fixture : title.fixtures()) {
			from = title.markupText().indexOf(fixture.fixtureName(), from);
			// An offset between two names gives the fixture before it; one before the first name
			// gives the first.
			if (from > inLine && reference != Reference.NULL) {
				break;
			}
			reference = new SimpleNameClassReference(fixture.toClassNameIn(runtime.language()));
			from += fixture.fixtureName().length();
		}
		return reference;
	}

	/**
	 * The context whose markup holds the offset in the line, or null.
	 */
	private static Precondition preconditionAt(PreconditionElement element, Line line, int inLine) {
		int from = 0;
		for (Precondition precondition : element.preconditions()) {
			int start = line.markupText().indexOf(precondition.markupText(), from);
			if (start >= 0 && inLine >= start && inLine <= start + precondition.markupText().length()) {
				return precondition;
			}
			// Later searches start past the previous match, so identical contexts are told apart;
			// max keeps a failed search from moving back.
			from = Math.max(from, start + precondition.markupText().length());
		}
		return null;
	}

	/**
	 * Tells the action what is at the offset of the file: the concept, or the method or class it
	 * refers to, implemented or not (an unimplemented step's method has ClassReference.NONE).
	 */
	public void findReference(LineAction action, RuntimeLanguage runtime, int actualOffset) {
		visitReference(action, runtime, actualOffset, false);
	}

	/**
	 * Tells the action what is at the offset of the file that can be gone to: the concept, or the
	 * method or class it refers to when the code has it.
	 */
	public void navigateTo(LineAction action, RuntimeLanguage runtime, int actualOffset) {
		visitReference(action, runtime, actualOffset, true);
	}

	private void visitReference(LineAction action, RuntimeLanguage runtime, int actualOffset, boolean onlyImplemented) {
		Line line = actualOffsetFor(actualOffset).line();
		// A commented step is looked up as the step it holds.
		Line step = line instanceof CommentedListItem ? ((CommentedListItem) line).getOriginalListItem() : line;
		if (step instanceof ExtractedListItem) {
			action.forConcept((ExtractedListItem) step);
			return;
		}
		Reference reference = referenceAt(actualOffset, runtime);
		if (reference == Reference.NULL) {
			return;
		}
		if (onlyImplemented) {
			try {
				// Resolving throws for code that does not exist, and then nothing is told.
				runtime.resolveReference(reference);
			} catch (ElementResolutionException e) {
				return;
			}
		}
		if (reference instanceof MethodReference) {
			action.forMethod((MethodReference) reference);
		} else {
			action.forClass(reference);
		}
	}

	/**
	 * Imports into each titled workflow, for each of its steps that its fixtures do not implement,
	 * the first fixture named by another workflow of the scenario that does.
	 */
	public void organizeFixtures(RuntimeLanguage runtime) {
		java.util.List<com.thoughtworks.twist.core.elements.List> lists = collect(com.thoughtworks.twist.core.elements.List.class);
		// Ordered, so the fixtures of the first titled workflow are tried first.
		Set<Fixture> named = new LinkedHashSet<Fixture>();
		for (com.thoughtworks.twist.core.elements.List list : lists) {
			if (list.title() != null) {
				named.addAll(list.title().fixtures());
			}
		}
		for (com.thoughtworks.twist.core.elements.List list : lists) {
			if (list.title() == null) {
				continue;
			}
			for (ListItem item : list.listItems()) {
				if (!(item instanceof SimpleListItem) || list.fixtures().isListItemImplemented(item, runtime)) {
					continue;
				}
				Fixture fixture = new DefaultFixtures(new ArrayList<Fixture>(named)).fixtureForListItem(item, runtime);
				if (fixture != Fixture.NULL_FIXTURE) {
					list.importFixture(fixture, this, runtime.language());
				}
			}
		}
	}

	/**
	 * The workflow that holds the actual line, or null.
	 */
	public com.thoughtworks.twist.core.elements.List getListEnclosingOffset(int actualLine) {
		Element element = enclosingElementAtLine(actualLine);
		return element instanceof com.thoughtworks.twist.core.elements.List && element.containsLine(actualLine)
				? (com.thoughtworks.twist.core.elements.List) element
				: null;
	}

	/**
	 * Whether the selected lines (the range of the file, -1 for no selection) can move up one
	 * line: they must be steps of one workflow with a step of it above them.
	 */
	public boolean canMoveUp(int actualOffset, int length) {
		int[] selected = selectedSteps(actualOffset, length);
		// selected[2] is the first line of the workflow.
		return selected != null && isStepOf(selected[0] - 1, selected[2]);
	}

	/**
	 * As canMoveUp, with a step of the workflow below the selected lines.
	 */
	public boolean canMoveDown(int actualOffset, int length) {
		int[] selected = selectedSteps(actualOffset, length);
		return selected != null && isStepOf(selected[1] + 1, selected[2]);
	}

	/**
	 * The first and last selected line and the start of their workflow, or null when the lines
	 * are not all steps of one workflow. A range that ends at the start of a line leaves that line
	 * out, as the move does.
	 */
	private int[] selectedSteps(int actualOffset, int length) {
		if (actualOffset < 0 || length < 0) {
			return null;
		}
		int first = actualLineAtActualOffset(actualOffset);
		int last = actualLineAtActualOffset(actualOffset + length);
		// A range ending at the start of a line, as a selection of whole lines does, leaves that
		// line out.
		if (last > first && actualOffset + length == actualOffsetAtActualLine(last)) {
			last--;
		}
		// Taken from the first line; every other line must be a step of the same workflow.
		int list = enclosingElementAtLine(first).actualStartLineNumber();
		for (int line = first; line <= last; line++) {
			if (!isStepOf(line, list)) {
				return null;
			}
		}
		return new int[] { first, last, list };
	}

	private boolean isStepOf(int actualLine, int listStart) {
		if (actualLine < 0 || actualLine >= lines.size()) {
			return false;
		}
		Element element = enclosingElementAtLine(actualLine);
		return element instanceof com.thoughtworks.twist.core.elements.List && element.actualStartLineNumber() == listStart
				&& lines.get(actualLine) instanceof ListItem;
	}

	/**
	 * Whether the editor may replace the visual range with the text. Not where a concept shows its
	 * steps, which are not text of the file, and not inside a table, which is edited in its own
	 * widget: only a range that takes the whole table, or text ending in a new line put before it,
	 * leaves the table whole.
	 */
	public boolean canEditAt(int visualStart, int length, String text) {
		int end = visualStart + length;
		if (isInConceptSteps(visualStart) || isInConceptSteps(end)) {
			return false;
		}
		for (Table table : collect(Table.class)) {
			int tableStart = visualStartOfLine(table.actualStartLineNumber());
			int tableEnd = visualStartOfLine(table.actualEndLineNumber()) + lines.get(table.actualEndLineNumber()).length();
			// Strict bounds: a range that starts or ends exactly at the table's edges is allowed.
			boolean startInside = visualStart > tableStart && visualStart < tableEnd;
			boolean endInside = end > tableStart && end < tableEnd;
			// Typing at the table's start without a final delimiter would join the text to the
			// table's first line.
			boolean insertedBefore = length == 0 && visualStart == tableStart && !text.endsWith(newLine.text());
			if (startInside || endInside || insertedBefore) {
				return false;
			}
		}
		return true;
	}

	private boolean isInConceptSteps(int visualOffset) {
		int line = visualOffsetFor(visualOffset).toActualOffset().toLineNumber();
		Line current = lines.get(line);
		Line step = current instanceof CommentedListItem ? ((CommentedListItem) current).getOriginalListItem() : current;
		// The first delimiter in the shown text ends the step itself; the concept's steps show
		// after it, so offsets up to it are still the step's.
		int firstVisualLine = current.text().indexOf(newLine.text());
		return step instanceof ExtractedListItem && firstVisualLine >= 0 && visualOffset - visualStartOfLine(line) > firstVisualLine;
	}

	/**
	 * Takes out bold ("*") or italic ("_") markup that closes a run and opens the next one at once,
	 * or that holds nothing, so "*a**b*" becomes "*ab*", in the comments of the scenario.
	 */
	public void cleanUpRepeatingMarkup(String markup) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			String lineMarkup = line.markupText();
			// Headings keep their markup.
			if (line instanceof Comment.CommentLine && !((Comment.CommentLine) line).isHeading()) {
				// Repeated until none is left, since taking out one pair can form another.
				while (lineMarkup.contains(markup + markup)) {
					lineMarkup = lineMarkup.replace(markup + markup, "");
				}
			}
			text.append(i == 0 ? "" : newLine.text()).append(lineMarkup);
		}
		// Read from the rebuilt text; no text listener or document modifier is told.
		read(text.toString());
	}

	/**
	 * Tells both listeners of each problem.
	 */
	private static class BothListeners implements ValidationListener {
		private final ValidationListener first;
		private final ValidationListener second;

		BothListeners(ValidationListener first, ValidationListener second) {
			this.first = first;
			this.second = second;
		}

		public void circularReferenceFound(int rowIndex, int startCharOffset, CircularListItem cycle) {
			first.circularReferenceFound(rowIndex, startCharOffset, cycle);
			second.circularReferenceFound(rowIndex, startCharOffset, cycle);
		}

		public void invalidListItem(int rowIndex, int startCharOffset, ListItem listItem) {
			first.invalidListItem(rowIndex, startCharOffset, listItem);
			second.invalidListItem(rowIndex, startCharOffset, listItem);
		}

		public void invalidParameter(int rowIndex, int startCharOffset, Parameter parameter) {
			first.invalidParameter(rowIndex, startCharOffset, parameter);
			second.invalidParameter(rowIndex, startCharOffset, parameter);
		}

		public void invalidPrecondition(int rowIndex, int startCharOffset, Precondition precondition) {
			first.invalidPrecondition(rowIndex, startCharOffset, precondition);
			second.invalidPrecondition(rowIndex, startCharOffset, precondition);
		}

		public void invalidTable(String message, String row) {
			first.invalidTable(message, row);
			second.invalidTable(message, row);
		}

		public void listItemNotFound(int rowIndex, int startCharOffset, ListItem listItem) {
			first.listItemNotFound(rowIndex, startCharOffset, listItem);
			second.listItemNotFound(rowIndex, startCharOffset, listItem);
		}

		public void preconditionMethodsMissing(int rowIndex, int startCharOffset, Precondition precondition) {
			first.preconditionMethodsMissing(rowIndex, startCharOffset, precondition);
			second.preconditionMethodsMissing(rowIndex, startCharOffset, precondition);
		}

		public void preconditionNotFound(int rowIndex, int startCharOffset, Precondition precondition) {
			first.preconditionNotFound(rowIndex, startCharOffset, precondition);
			second.preconditionNotFound(rowIndex, startCharOffset, precondition);
		}

		public void unimplementedWorkflow(int rowIndex, int startCharOffset, Fixture fixture) {
			first.unimplementedWorkflow(rowIndex, startCharOffset, fixture);
			second.unimplementedWorkflow(rowIndex, startCharOffset, fixture);
		}

		public void workflowTitleNotPresent(int rowIndex, int startCharOffset, ListItem listItem) {
			first.workflowTitleNotPresent(rowIndex, startCharOffset, listItem);
			second.workflowTitleNotPresent(rowIndex, startCharOffset, listItem);
		}
	}

	// ---- refactoring and concepts

	/**
	 * Renames what the offset of the file is on (a step, a context, a workflow title or a table's
	 * name line, both of which keep their ':', or a table's column): the action gets where its text starts, its length,
	 * the text and the new text, which keeps the parameters this use had where the rephrased
	 * sentence keeps them.
	 */
	public void rename(int actualOffset, RenameAction action, Language language, RephrasedSentence rephrasedSentence) {
		Line line = actualOffsetFor(actualOffset).line();
		String oldText = renameableText(actualOffset);
		// The trailing ':' of a title or a table name stays out of the renamed text.
		if ((line instanceof WorkflowTitle || enclosingElement(actualOffset) instanceof Table) && oldText.trim().endsWith(":")) {
			oldText = oldText.substring(0, oldText.lastIndexOf(':'));
		}
		int[] column = columnAt(actualOffset);
		// A column starts where its name starts; other text at its first place in the line, or at
		// the start of the line.
		int start = actualStartOfLineFor(actualOffset) + (column != null ? column[0] : Math.max(0, line.markupText().indexOf(oldText)));
		List<String> oldParameters = new ArrayList<String>();
		for (Parameter parameter : new com.thoughtworks.twist.core.line.Sentence(oldText, lookup).collect(Parameter.class)) {
			oldParameters.add(parameter.markupText());
		}
		String newText = rephrasedSentence.newSentence(oldParameters, language);
		if (column != null && rephrasedSentence instanceof ParametersForRenameFromCode) {
			// Renamed in code: the setter "set total" gives the column "total", the method "rate"
			// the column "rate?".
			newText = oldText.endsWith("?") ? newText + "?" : newText.replaceFirst("^set ", "");
		}
		action.rename(start, oldText.length(), oldText, newText);
	}

	/**
	 * Makes the concept of the steps, which are in the workflow at the offset of the file, and
	 * hands it to the creator that writes its file.
	 */
	public void createConcept(ExtractConceptCreator creator, int actualOffset, List<ListItem> steps, String conceptStep, RuntimeLanguage<?> runtime) {
		String text = conceptStep.trim();
		// Concept steps start with "$"; one is added when the text has none.
		ExtractedListItem concept = new ExtractedListItem(text.startsWith("$") ? text : "$ " + text, lookup);
		Element element = enclosingElement(actualOffset);
		WorkflowTitle title = element instanceof com.thoughtworks.twist.core.elements.List ? ((com.thoughtworks.twist.core.elements.List) element).title() : null;
		concept.extractFrom(steps, title == null ? null : title.markupText(), lineDelimiter());
		creator.handleFileFor(concept);
	}

	/**
	 * Checks the steps from the start to the end offset with the callback and, when it takes them,
	 * writes one step with the new method's name in their place.
	 */
	public void pushToImplementation(RuntimeLanguage<?> runtime, int start, int end, final ExtractConceptCallback callback, DocumentModifier documentModifier,
			String newMethodName) {
		// An array so the anonymous callback can set it.
		final boolean[] taken = new boolean[1];
		new ExtractConceptCallback() {
			public boolean acrossFixtures(String errorMessage) {
				return callback.acrossFixtures(errorMessage);
			}

			public boolean invalidExtraction(String errorMessage) {
				return callback.invalidExtraction(errorMessage);
			}

			public boolean shouldContinueOnHavingConcept() {
				return callback.shouldContinueOnHavingConcept();
			}

			public void pushToImplementation(Fixture fixture, List<ListItem> selectedListItems) {
				callback.pushToImplementation(fixture, selectedListItems);
				taken[0] = true;
			}
		}.run(this, runtime, start, end);
		if (taken[0]) {
			int first = actualLineAtActualOffset(start);
			int last = actualLineAtActualOffset(end);
			// An end at the start of a line leaves that line out.
			if (end > start && actualOffsetAtActualLine(last) == end) {
				last--;
			}
			int from = actualOffsetAtActualLine(first);
			// Up to the end of the last line's markup, so its delimiter stays.
			int to = actualOffsetAtActualLine(last) + lines.get(last).markupLength();
			String step = "# " + newMethodName;
			replaceMarkupTextRange(from, to - from, step);
			if (documentModifier != null) {
				documentModifier.modify(from, to - from, step);
			}
		}
	}

	/**
	 * Writes the concept step in place of the lines from the offset of the file up to the end of
	 * the range, which is the start of the line after them, and tells the refresher.
	 */
	public void propagateChanges(int actualOffset, int length, String conceptStep, DocumentModifier documentModifier, UIRefresher refresher,
			RuntimeLanguage<?> runtime) {
		int end = actualOffset + length;
		String step = "$ " + conceptStep.trim();
		// At the end of the text the range ends with the last line, unless that line is the empty
		// one after a final delimiter, which the range ends at the start of.
		if (end > markupTextLength() || end == markupTextLength() && !markedupText().endsWith(lineDelimiter())) {
			end = markupTextLength();
		} else {
			step += lineDelimiter();
		}
		replaceMarkupTextRange(actualOffset, end - actualOffset, step);
		if (documentModifier != null) {
			documentModifier.modify(actualOffset, end - actualOffset, step);
		}
		refresher.refresh();
	}

	/**
	 * Whether the offset of the file is on a concept step whose concept the provider finds; its
	 * steps are then read.
	 */
	public boolean hasValidConceptAt(int actualOffset, ExtractedConceptsProvider provider) {
		ExtractedListItem concept = conceptAt(actualOffset);
		if (concept == null) {
			return false;
		}
		// Resolving is kept on the concept, so its steps stay read after the check.
		concept.resolveSteps(provider, lineDelimiter());
		return !concept.extractedSteps().isEmpty();
	}

	/**
	 * Reads the steps of each concept step from the concept files the provider finds.
	 */
	public void resolveExtractedConcepts(ExtractedConceptsProvider provider) {
		for (ExtractedListItem concept : collectLines(ExtractedListItem.class)) {
			concept.resolveSteps(provider, lineDelimiter());
		}
	}

	/**
	 * Takes a change of the visual text into the scenario, reads its concepts again and writes the
	 * change through the document modifier, when there is one.
	 */
	public void replaceTextRange(int visualStart, int length, String text, ExtractedConceptsProvider provider) {
		int actualStart = toActualOffset(visualStart);
		// Both ends are mapped, so hidden markup inside the range goes with it.
		int actualLength = toActualOffset(visualStart + length) - actualStart;
		// The text goes into the markup as it is.
		replaceMarkupTextRange(actualStart, actualLength, text, provider);
		if (documentModifier != null) {
			documentModifier.modify(actualStart, actualLength, text);
		}
	}

	/**
	 * Takes a change of the file's text into the scenario and reads its concepts again.
	 */
	public void replaceMarkupTextRange(int actualOffset, int length, String text, ExtractedConceptsProvider provider) {
		replaceMarkupTextRange(actualOffset, length, text);
		resolveExtractedConcepts(provider);
	}

	// ---- content, smart and quick assist, auto edit

	/**
	 * Tells the action what content assist proposes at the visual offset: on a step or concept,
	 * the known steps and concepts that match what is typed of it up to the caret (see
	 * Scenarios.collectListItemFixtureCombinationWhichMatch), each with the fixture that implements
	 * it and the workflow title that names that fixture too; inside a step's parameter, the values
	 * written for that parameter of the same step elsewhere and the data table columns the
	 * scenario uses; on a workflow title, the known fixtures whose names start with what is typed
	 * of the fixture there; on a blank line, that a workflow or a table can be started there.
	 */
	public void contentAssist(Scenarios scenarios, int visualOffset, ContentAssistAction action, LanguageValidationModel validationModel,
			Language language) {
		assist(scenarios, visualOffset, action, validationModel, language, null);
	}

	/**
	 * Content assist in which a typed word also matches through its synonyms in the action's
	 * dictionary.
	 */
	public void smartAssist(Scenarios scenarios, int visualOffset, SmartAssistAction action, LanguageValidationModel validationModel,
			Language language) {
		assist(scenarios, visualOffset, action, validationModel, language, action.getDictionary());
	}

	private void assist(Scenarios scenarios, int visualOffset, ContentAssistAction action, ValidationModel validationModel, Language language,
			ISmartAssistDictionary dictionary) {
		int actualLine = visualOffsetFor(visualOffset).toActualOffset().toLineNumber();
		// The column within the line's visual text.
		int column = visualOffset - visualStartOfLine(actualLine);
		Element element = enclosingElementAtLine(actualLine);
		Line line = lines.get(actualLine);
		// Only a blank comment line is offered a new workflow or table.
		if (element instanceof Comment && line.text().trim().length() == 0) {
			action.contentAssistOnComments();
		} else if (line instanceof WorkflowTitle && element instanceof com.thoughtworks.twist.core.elements.List) {
			assistFixtures(scenarios, (WorkflowTitle) line, actualLine, column, action);
		} else if ((line instanceof SimpleListItem || line instanceof ExtractedListItem) && element instanceof com.thoughtworks.twist.core.elements.List) {
			ListItem step = (ListItem) line;
			Parameter parameter = parameterAt(step, column);
			if (parameter != null) {
				assistParameter(scenarios, step, parameter, visualStartOfLine(actualLine), action, language);
			} else {
				assistSteps(scenarios, (com.thoughtworks.twist.core.elements.List) element, step, column, action, validationModel, language,
						dictionary);
			}
		}
	}

	private void assistSteps(Scenarios scenarios, com.thoughtworks.twist.core.elements.List list, ListItem step, int column,
			ContentAssistAction action, ValidationModel validationModel, Language language, ISmartAssistDictionary dictionary) {
		Map<ListItem, Fixture> known = scenarios.collectListItemFixtureCombinationWhichMatch(step, column, validationModel, dictionary);
		for (Map.Entry<ListItem, Fixture> entry : known.entrySet()) {
			// The step being typed is not proposed to itself.
			if (!entry.getKey().equals(step)) {
				action.addToListProposalsWithAutoImport(entry.getKey(), titleImporting(list, entry.getValue(), language), list
						.actualStartLineNumber(), column, step, entry.getValue());
			}
		}
	}

	/**
	 * The workflow's title once the fixture is imported into it; the title as it is when it names
	 * the fixture already or there is no fixture, and "" for a list without title and fixture.
	 */
	private static String titleImporting(com.thoughtworks.twist.core.elements.List list, Fixture fixture, Language language) {
		WorkflowTitle title = list.title();
		java.util.List<Fixture> fixtures = new ArrayList<Fixture>();
		if (title != null) {
			// A fixture the title names already, or no fixture, leaves the title as it is.
			if (fixture.isEmpty() || title.contains(fixture, language)) {
				return title.markupText();
			}
			fixtures.addAll(title.fixtures());
		}
		if (!fixture.isEmpty()) {
			fixtures.add(fixture);
		}
		return fixtures.isEmpty() ? "" : WorkflowTitle.markupFor(fixtures);
	}

	/**
	 * The parameter whose shown text, quotes included, holds the column of the step's text
	 * between its quotes, or null.
	 */
	private static Parameter parameterAt(ListItem step, int column) {
		for (Parameter parameter : step.parameters()) {
			// One before the parameter's offset is its opening quote; the column must be strictly
			// inside the quotes.
			int start = step.sentence().offsetTillByReference(parameter) - 1;
			if (start < column && column < start + parameter.replacementVisualLength()) {
				return parameter;
			}
		}
		return null;
	}

	private void assistParameter(Scenarios scenarios, ListItem step, Parameter parameter, int visualStartOfStep, ContentAssistAction action,
			Language language) {
		int parameterStart = visualStartOfStep + step.sentence().offsetTillByReference(parameter) - 1;
		int position = step.parameters().indexOf(parameter);
		java.util.List<Parameter> values = new ArrayList<Parameter>();
		for (ListItem known : scenarios.allUniqueListItemsWhichExactlyMatch(step)) {
			// Steps that match exactly have a parameter at the same position.
			values.add(known.parameters().get(position));
		}
		for (Parameter used : collectParameters()) {
			if (used instanceof DynamicParameter) {
				values.add(used);
			}
		}
		for (Parameter value : values) {
			// The parameter's own value is not proposed.
			if (!value.equals(parameter)) {
				action.addParameterCompletionProposal(parameterStart, parameter, value);
			}
		}
	}

	private void assistFixtures(Scenarios scenarios, WorkflowTitle title, int actualLine, int column, ContentAssistAction action) {
		String text = title.text();
		Fixture current = Fixture.NULL_FIXTURE;
		int start = column;
		int from = 0;
		for (Fixture named : title.fixtures()) {
			from = text.indexOf(named.fixtureName(), from);
			if (from <= column && column <= from + named.fixtureName().length()) {
				start = from;
				// What is typed is the name's text up to the caret; at the start of a name the
				// whole name is replaced.
				current = column > from ? new Fixture(text.substring(from, column)) : named;
			}
			from += named.fixtureName().length();
		}
		// At the start of a name nothing is typed yet, so every fixture matches.
		String typed = column > start ? current.fixtureName().toLowerCase() : "";
		for (Fixture fixture : scenarios.allUniqueFixtures()) {
			// Fixtures the title names already are not offered again.
			if (fixture.fixtureName().toLowerCase().startsWith(typed) && !title.fixtures().contains(fixture)) {
				action.addFixture(fixture, current, actualOffsetAtActualLine(actualLine) + start);
			}
		}
	}

	/**
	 * Tells the action the quick assist for what is at the offset of the file: for a step, that
	 * its words make no method name and why, that a fixture of its workflow implements it (with
	 * the fixture's class), or else that it is unimplemented (with the workflow's fixtures); for a
	 * workflow title, its fixture there when the fixture has no class; for the contexts line, the
	 * context there.
	 */
	public void quickAssist(RuntimeLanguage runtime, LanguageValidationModel validationModel, int actualOffset, QuickAssistAction action) {
		int actualLine = actualLineAtActualOffset(actualOffset);
		int inLine = actualOffset - actualOffsetAtActualLine(actualLine);
		Line line = lines.get(actualLine);
		Element element = enclosingElementAtLine(actualLine);
		if (element instanceof PreconditionElement) {
			Precondition precondition = preconditionAt((PreconditionElement) element, line, inLine);
			if (precondition != null) {
				action.assistPrecondition(precondition);
			}
		} else if (line instanceof WorkflowTitle && element instanceof com.thoughtworks.twist.core.elements.List) {
			// Null when the offset is on no fixture name, and then nothing is proposed.
			Fixture fixture = fixtureAt((WorkflowTitle) line, inLine);
			if (fixture != null && !DefaultFixtures.isImplemented(fixture, runtime)) {
				action.assistFixture(fixture.fixtureName());
			}
		} else if (line instanceof SimpleListItem && element instanceof com.thoughtworks.twist.core.elements.List) {
			quickAssistStep((SimpleListItem) line, ((com.thoughtworks.twist.core.elements.List) element).title(), runtime, validationModel, action);
		}
	}

	private static void quickAssistStep(SimpleListItem step, WorkflowTitle title, RuntimeLanguage runtime, ValidationModel validationModel,
			QuickAssistAction action) {
		// An array so the callback can hand back the reason.
		final String[] reason = { "" };
		boolean valid = runtime.language().isValidMethodName(step.sentence(), new LanguageValidationCallback() {
			public void invalidIdentifier(String text, String why) {
				reason[0] = why;
			}
		});
		if (!valid) {
			action.assistInvalidListItem(step, reason[0]);
			return;
		}
		java.util.List<String> fixtures = new ArrayList<String>();
		// The first fixture of the title that implements the step wins.
		for (Fixture fixture : title == null ? new ArrayList<Fixture>() : title.fixtures()) {
			if (validationModel.isValid(step, fixture, runtime)) {
				action.assistExistingListItem(step, fixture.toClassNameIn(runtime.language()));
				return;
			}
			fixtures.add(fixture.fixtureName());
		}
		action.assistUnimplementedListItem(step, fixtures);
	}

	/**
	 * The fixture of the title whose name holds the offset in the line, or null.
	 */
	private static Fixture fixtureAt(WorkflowTitle title, int inLine) {
		int from = 0;
		for (Fixture fixture : title.fixtures()) {
			from = title.markupText().indexOf(fixture.fixtureName(), from);
			// Inclusive at both ends, so an offset right after a name is on it.
			if (from <= inLine && inLine <= from + fixture.fixtureName().length()) {
				return fixture;
			}
			from += fixture.fixtureName().length();
		}
		return null;
	}

	/**
	 * Called for each key press in the editor before the text changes: the text replaces the
	 * length at the visual offset. A new line typed in a workflow's step or at the end of its
	 * title makes a new empty step after the caret's place, since the bullet is not text the user
	 * can type. On leaving a step, the fixture that implements it (see AutoEditAction.fixtureFor)
	 * is imported into the workflow's title when the title does not name it yet. Anything else is
	 * left to the editor.
	 */
	public void autoEdit(int visualOffset, int length, String text, AutoEditAction action, Language language) {
		// Only a delimiter typed over nothing is handled; a paste or a replaced selection goes to
		// the editor.
		if (length != 0 || !text.matches("\r\n|\n|\r")) {
			return;
		}
		int actualLine = visualOffsetFor(visualOffset).toActualOffset().toLineNumber();
		Element element = enclosingElementAtLine(actualLine);
		Line line = lines.get(actualLine);
		int column = visualOffset - visualStartOfLine(actualLine);
		// A title gets a new step only with the caret at its end.
		boolean endOfTitle = line instanceof WorkflowTitle && column == line.length();
		if (!(element instanceof com.thoughtworks.twist.core.elements.List) || !(endOfTitle || line instanceof ListItem)) {
			return;
		}
		com.thoughtworks.twist.core.elements.List list = (com.thoughtworks.twist.core.elements.List) element;
		int listStart = actualOffsetAtActualLine(list.actualStartLineNumber());
		// The caret is mapped to markup, so the hidden markup before it stays on its line.
		int caret = actualOffsetAtActualLine(actualLine) + line.toMarkupOffset(column);
		String before = markedupText().substring(listStart, caret);
		String edited = before;
		// A blank step imports no fixture.
		if (line instanceof SimpleListItem && line.text().trim().length() > 0) {
			Fixture fixture = action.fixtureFor((ListItem) line);
			String title = titleImporting(list, fixture, language);
			if (list.title() != null && !title.equals(list.title().markupText())) {
				// Swaps the old title text for the new one at the front of the range.
				edited = title + before.substring(list.title().markupText().length());
			} else if (list.title() == null && title.length() > 0) {
				// A workflow without a title gets the new title as its first line.
				edited = title + newLine.text() + before;
			}
		}
		String inserted = newLine.text() + "# ";
		// Rewrites from the workflow's start to the caret. The caret moves by what the text grew
		// plus one delimiter: a title 6 characters longer with "\n" puts it 7 past the key press,
		// at the new step, whose "# " does not show.
		action.perform(listStart, before.length(), edited + inserted, visualOffset + edited.length() - before.length() + newLine.text().length());
	}
}
