package com.thoughtworks.twist.core.elements;

import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.line.Line;

/**
 * A block of consecutive lines of a scenario that belong together: a comment, a workflow, a table,
 * the tags or the contexts. It knows the actual (0-based) line it starts on, and calls a processor
 * back for itself and for its lines.
 */
public abstract class Element {
	private final int startLine;
	private final NewLine newLine;

	protected Element(int startLine, NewLine newLine) {
		this.startLine = startLine;
		this.newLine = newLine;
	}

	/**
	 * The lines of the element, one per line of the file.
	 */
	public abstract java.util.List<? extends Line> lines();

	/**
	 * Calls the processor for the element itself: the line given is the actual line being
	 * processed, the offset the visual offset where that line starts.
	 */
	protected abstract void processElement(ElementProcessor processor, int actualLine, int visualOffsetOfLine);

	/**
	 * Calls the processor for the fragments of one of the element's lines, starting at the visual
	 * offset of the line.
	 */
	protected abstract void processLine(ElementProcessor processor, Line line, int visualOffsetOfLine);

	public int actualStartLineNumber() {
		return startLine;
	}

	public int actualEndLineNumber() {
		// An element with no lines ends on the line before it starts.
		return startLine + lines().size() - 1;
	}

	public boolean containsLine(int actualLine) {
		return actualLine >= startLine && actualLine <= actualEndLineNumber();
	}

	public Line lineAtLineNumber(int actualLine) {
		// actualLine must satisfy containsLine; otherwise the list index is out of range.
		return lines().get(actualLine - startLine);
	}

	public NewLine getNewLine() {
		return newLine;
	}

	/**
	 * The number of lines the element takes on screen.
	 */
	public int elementVisualLineCount() {
		int count = 0;
		for (int line = startLine; line <= actualEndLineNumber(); line++) {
			count += visualLineCountAtActualLine(line);
		}
		return count;
	}

	/**
	 * The number of visual lines that the element's line at the actual line takes on screen.
	 */
	public int visualLineCountAtActualLine(int actualLine) {
		String text = lineAtLineNumber(actualLine).text();
		int count = 1;
		// Counts the delimiters inside one line's text: "a\nb" with "\n" takes 2 visual lines. The
		// search resumes after each match, so matches never overlap.
		for (int at = text.indexOf(newLine.text()); at >= 0; at = text.indexOf(newLine.text(), at + newLine.text().length())) {
			count++;
		}
		return count;
	}

	/**
	 * The element as the file holds it, its lines joined by the scenario's delimiter.
	 */
	public String elementMarkupText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines().size(); i++) {
			// The delimiter goes only between lines, never after the last one.
			text.append(i == 0 ? "" : newLine.text()).append(lines().get(i).markupText());
		}
		return text.toString();
	}

	public String markupText() {
		return elementMarkupText();
	}

	/**
	 * The element as the editor shows it.
	 */
	public String elementText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines().size(); i++) {
			text.append(i == 0 ? "" : newLine.text()).append(lines().get(i).text());
		}
		return text.toString();
	}

	/**
	 * The number of characters the element takes on screen, delimiters between its lines included.
	 */
	public int elementCharacterCount() {
		return elementText().length();
	}

	/**
	 * Calls the processor for the whole element, which starts at the visual offset.
	 */
	public void process(ElementProcessor processor, int visualOffset) {
		int offset = visualOffset;
		for (int line = startLine; line <= actualEndLineNumber(); line++) {
			// The element callback comes once, before the first line's fragments.
			if (line == startLine) {
				processElement(processor, line, offset);
			}
			processLine(processor, lineAtLineNumber(line), offset);
			// The next line starts after this line and one delimiter. With lines of 5 and 3
			// characters and "\n", they start at 0 and 6.
			offset += lineAtLineNumber(line).length() + newLine.text().length();
		}
	}

	/**
	 * Calls the processor for the element and for its line at the actual line only; the line
	 * starts at the visual offset.
	 */
	public void processLine(ElementProcessor processor, int actualLine, int visualOffsetOfLine) {
		// The element callback gets the given line, not the element's first line.
		processElement(processor, actualLine, visualOffsetOfLine);
		processLine(processor, lineAtLineNumber(actualLine), visualOffsetOfLine);
	}

	/**
	 * The visual offset where the element starts, given where its line at the actual line starts.
	 */
	protected int visualStartOffset(int actualLine, int visualOffsetOfLine) {
		// Walks back over the lines above. If the first line has 4 characters, "\n" is the
		// delimiter and the second line starts at 10, the element starts at 5.
		int offset = visualOffsetOfLine;
		for (int line = startLine; line < actualLine; line++) {
			offset -= lineAtLineNumber(line).length() + newLine.text().length();
		}
		return offset;
	}

	public <T extends Line> java.util.List<T> collectLines(Class<T> type) {
		java.util.List<T> collected = new java.util.ArrayList<T>();
		for (Line line : lines()) {
			if (type.isInstance(line)) {
				collected.add(type.cast(line));
			}
		}
		return collected;
	}
}
