/*
 * Maps positions between the master document (origin, markup offsets) and the slave (image, visual
 * offsets) for the Eclipse projection machinery. Every interface method forwards to whichever of
 * two strategies is current. NORMAL converts through the scenario and clamps offsets past the end
 * of the text. DEFAULT returns lines, offsets and regions unchanged and gives null for
 * toOriginLines. A new instance starts in NORMAL mode, and toDefaultMode and toNormalMode switch
 * between the two.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.Scenario;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocumentInformationMapping;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class ScenarioDocumentInformationMapping implements IDocumentInformationMapping {
	private final Scenario scenario;

	public ScenarioDocumentInformationMapping(Scenario scenario) {
		this.scenario = scenario;
		current = NORMAL;
	}

	/**
	 * Coverage spans the whole markup text, so every master offset is inside the mapping.
	 */
	private final IDocumentInformationMapping NORMAL = new IDocumentInformationMapping() {

		public IRegion getCoverage() {
			return new Region(0, scenario.markedupText().length());
		}

		// Returns the origin line unchanged, while toImageLine converts it through the scenario.
		public int toClosestImageLine(int originLine) throws BadLocationException {
			return originLine;
		}

		public int toImageLine(int originLine) throws BadLocationException {
			return scenario.toVisualLineNumber(originLine);
		}

		public int toImageOffset(int originOffset) throws BadLocationException {
			return scenario.toVisualOffset(originOffset);
		}

		// Both ends are clamped to the markup length before conversion, and the end is measured
		// from the clamped start. With markup length 50, region (45, 10) ends at 50 instead of 55,
		// and the result runs from visual(45) to visual(50).
		public IRegion toImageRegion(IRegion originRegion) throws BadLocationException {
			int startActual = checkActualOffset(originRegion.getOffset());
			int endActual = checkActualOffset(startActual + originRegion.getLength());
			int imageStart = scenario.toVisualOffset(startActual);
			int imageEnd = scenario.toVisualOffset(endActual);
			return new Region(imageStart, imageEnd - imageStart);
		}

		// Clamps only at the top; an offset beyond the markup becomes its length.
		private int checkActualOffset(int actualOffset) {
			int totalMarkupLength = scenario.markupTextLength();
			if (actualOffset > totalMarkupLength) {
				return totalMarkupLength;
			}
			else {
				return actualOffset;
			}
		}

		public int toOriginLine(int imageLine) throws BadLocationException {
			return scenario.toActualLineNumber(imageLine);
		}

		public IRegion toOriginLines(int imageLine) throws BadLocationException {

			// The Region is built in visual coordinates and is then passed through
			// toOriginRegion, which converts it to master coordinates.
			int visualOffset = scenario.visualOffsetAtVisualLine(imageLine);
			int visualLength = scenario.visualTextAtVisualLine(imageLine).length();
			return toOriginRegion(new Region(visualOffset, visualLength));
		}

		public int toOriginOffset(int imageOffset) throws BadLocationException {
			return scenario.toActualOffset(imageOffset);
		}

		// Converts both ends separately and subtracts, so the length is given in markup
		// characters, not visual ones.
		public IRegion toOriginRegion(IRegion imageRegion) throws BadLocationException {
			int visualOffset = imageRegion.getOffset();
			int actualStart = checkActualOffsetFromVisualOffset(visualOffset);
			int actualEndOffset = checkActualOffsetFromVisualOffset(visualOffset + imageRegion.getLength());
			return new Region(actualStart, actualEndOffset - actualStart);
		}

		// A visual offset past the visual text is clamped first. With visual length 30, offset 40
		// maps as toActualOffset(30).
		private int checkActualOffsetFromVisualOffset(int visualOffset) {
			int totalVisualLength = scenario.visualTextLength();
			if (visualOffset > totalVisualLength) {
				return scenario.toActualOffset(totalVisualLength);
			}
			else {
				return scenario.toActualOffset(visualOffset);
			}
		}

	};

	/**
	 * An identity mapping: origin and image coordinates are treated as the same.
	 */
	private final IDocumentInformationMapping DEFAULT = new IDocumentInformationMapping() {

		public IRegion getCoverage() {
			return new Region(0, scenario.markedupText().length());
		}

		public int toClosestImageLine(int originLine) throws BadLocationException {
			return originLine;
		}

		public int toImageLine(int originLine) throws BadLocationException {
			return originLine;
		}

		public int toImageOffset(int originOffset) throws BadLocationException {
			return originOffset;
		}

		public IRegion toImageRegion(IRegion originRegion) throws BadLocationException {
			return originRegion;
		}

		public int toOriginLine(int imageLine) throws BadLocationException {
			return imageLine;
		}

		// No line region is given in this mode; callers get null.
		public IRegion toOriginLines(int imageLine) throws BadLocationException {
			return null;
		}

		public int toOriginOffset(int imageOffset) throws BadLocationException {
			return imageOffset;
		}

		public IRegion toOriginRegion(IRegion imageRegion) throws BadLocationException {
			return imageRegion;
		}

	};

	/**
	 * The strategy all public methods forward to, NORMAL or DEFAULT.
	 */
	private IDocumentInformationMapping current;

	public void toDefaultMode() {
		current = DEFAULT;
	}

	public void toNormalMode() {
		current = NORMAL;
	}

	public IRegion getCoverage() {
		return current.getCoverage();
	}

	public int toClosestImageLine(int originLine) throws BadLocationException {
		return current.toClosestImageLine(originLine);
	}

	public int toImageLine(int originLine) throws BadLocationException {
		return current.toImageLine(originLine);
	}

	public int toImageOffset(int originOffset) throws BadLocationException {
		return current.toImageOffset(originOffset);
	}

	public IRegion toImageRegion(IRegion originRegion) throws BadLocationException {
		return current.toImageRegion(originRegion);
	}

	public int toOriginLine(int imageLine) throws BadLocationException {
		return current.toOriginLine(imageLine);
	}

	public IRegion toOriginLines(int imageLine) throws BadLocationException {
		return current.toOriginLines(imageLine);
	}

	public int toOriginOffset(int imageOffset) throws BadLocationException {
		return current.toOriginOffset(imageOffset);
	}

	public IRegion toOriginRegion(IRegion imageRegion) throws BadLocationException {
		return current.toOriginRegion(imageRegion);
	}
}
