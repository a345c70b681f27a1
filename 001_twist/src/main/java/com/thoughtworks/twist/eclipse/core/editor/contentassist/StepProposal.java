/*
 * Eclipse content-assist proposal for a scenario step: it shows a proposed step as styled text
 * and, when chosen, rewrites the line being authored. apply passes a ReplaceLineModifier to the
 * authored step, which calls back replaceLine with the new text; getSelection then puts the caret
 * at the end of that line. getStyledDisplayString picks a set of stylers by whether the step is
 * implemented or a concept. It then applies the default, match-highlight, parameter and fixture
 * styles in that order. StyledString.setStyle overwrites earlier stylers on a range, so later
 * styles win where ranges overlap.
 */
package com.thoughtworks.twist.eclipse.core.editor.contentassist;

import com.thoughtworks.twist.core.DocumentLineModifier;
import com.thoughtworks.twist.core.assist.ProposedStep;
import com.thoughtworks.twist.core.assist.Range;
import com.thoughtworks.twist.core.assist.StepBeingAuthored;
import com.thoughtworks.twist.core.exception.ScenarioModificationException;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;

public class StepProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	/**
	 * These factories are shared by every proposal, but each factory method builds a fresh styler
	 * on every call.
	 */
	static final StylerFactory IMPLEMENTED_STEP_FACTORY = new ImplementedStepStylerFactory();
	static final StylerFactory UNIMPLEMENTED_STEP_FACTORY = new UnimplementedStepStylerFactory();
	/**
	 * Shared by all proposals; it only adds bold and sets no colour, so the fixture keeps the
	 * foreground given by earlier styles.
	 */
	public static final StyledString.Styler FIXTURE_STYLE = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			bold(textStyle);
		}
	};
	private final ProposedStep proposedStep;
	private final StepBeingAuthored authoringStep;

	public StepProposal(ProposedStep proposedStep, StepBeingAuthored authoringStep) {
		this.proposedStep = proposedStep;
		this.authoringStep = authoringStep;
	}

	@Override
	public void apply(IDocument document) {
		// The authored step decides which line and what text to write; it calls replaceLine on
		// this modifier to change the document.
		DocumentLineModifier modifier = new ReplaceLineModifier(document);
		authoringStep.replaceStep(modifier, proposedStep);
	}

	@Override
	public Point getSelection(IDocument document) {
		IRegion information;
		try {
			// The lookup uses the authored step's line as it is after apply, so the caret lands at
			// the end of the replaced text. The checked exception is wrapped because this
			// interface method cannot throw it.
			information = document.getLineInformation(authoringStep.lineNumber());
			return new Point(information.getOffset() + information.getLength(), 0);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getAdditionalProposalInfo() {
		return proposedStep.additionalInfo();
	}

	@Override
	public String getDisplayString() {
		return proposedStep.displayString(this.authoringStep);
	}

	@Override
	public Image getImage() {
		if (proposedStep.isConcept()) {
			return PluginRegistry.getImage("concept_icon");
		} else if (proposedStep.isImplemented()) {
			return PluginRegistry.getImage("step_icon");
		} else {
			return PluginRegistry.getImage("manual_step");
		}
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public StyledString getStyledDisplayString() {
		// The trailing spaces add one character per fixture-name character and per parameter-range
		// character. setStyle only accepts ranges that lie inside the string, so the extra length
		// leaves room for the ranges styled below.
		StyledString styledString = new StyledString(getDisplayString() + appendSpace());
		StylerFactory factory = getStylerFactory();
		applyDefaultStyle(styledString, factory);
		highlightMatches(styledString, factory);
		styleParameters(styledString, factory);
		highlightFixture(styledString);
		return styledString;
	}

	private String appendSpace() {
		// Example: fixture name "Login" (5) and parameter ranges of lengths 3 and 4 give 5 + 7 =
		// 12 trailing spaces.
		int spaceCount = this.proposedStep.getFixture().fixtureName().length();
		spaceCount += parametersLength();
		return continuousWhiteSpace(spaceCount);
	}

	private int parametersLength() {
		int paramtersLength = 0;
		for (Range range : proposedStep.parameterRanges(authoringStep)) {
			paramtersLength += range.length();
		}
		return paramtersLength;
	}
	
	private String continuousWhiteSpace(int spaceCount) {
		StringBuilder whiteSpaces = new StringBuilder();
		for (int i = 0; i < spaceCount; i++) {
			whiteSpaces.append(" ");
		}
		return whiteSpaces.toString();
	}

	private void highlightFixture(StyledString styledString) {
		// Only implemented steps get a bold fixture; concepts and unimplemented steps keep the
		// styles applied before this.
		if (proposedStep.isImplemented()) {
			Range fixtureRange = proposedStep.getFixtureRange(authoringStep);
			styledString.setStyle(fixtureRange.offset(), fixtureRange.length(), FIXTURE_STYLE);
		}
	}

	static void bold(TextStyle textStyle) {
		// A style with no font of its own gets the registry's default bold font. Otherwise the
		// bold bit is added to the first FontData of the font it already has.
		if (textStyle.font == null) {
			textStyle.font = PluginRegistry.getFont("DEFAULT_BOLD");
		} else {
			FontData fontData = textStyle.font.getFontData()[0];
			fontData.setStyle(fontData.getStyle() | SWT.BOLD);
		}
	}

	private StylerFactory getStylerFactory() {
		// Concepts share the implemented look. Every other step gets the stylers that paint it in
		// the invalid-item colour.
		return proposedStep.isImplemented() || proposedStep.isConcept() ? IMPLEMENTED_STEP_FACTORY : UNIMPLEMENTED_STEP_FACTORY;
	}

	private void applyDefaultStyle(StyledString styledString, StylerFactory factory) {
		Range stepRange = proposedStep.stepRange(authoringStep);
		styledString.setStyle(stepRange.offset(), stepRange.length(), factory.defaultStyle());
	}

	private void styleParameters(StyledString styledString, StylerFactory factory) {
		List<Range> parameterRanges = proposedStep.parameterRanges(authoringStep);
		for (Range range : parameterRanges) {
			styledString.setStyle(range.offset(), range.length(), factory.parameterStyle());
		}
	}

	private void highlightMatches(StyledString styledString, StylerFactory factory) {
		List<Range> ranges = proposedStep.matchingRange(authoringStep);
		for (Range range : ranges) {
			styledString.setStyle(range.offset(), range.length(), factory.highlightStyle());
		}
	}

	/**
	 * Adapter that lets the step-model code rewrite a whole document line without knowing about
	 * IDocument.
	 */
	private final class ReplaceLineModifier implements DocumentLineModifier {

		private final IDocument document;

		private ReplaceLineModifier(IDocument document) {
			this.document = document;
		}

		@Override
		public void replaceLine(int stepLineNumber, String replacementText) {
			try {
				int lineOffset = document.getLineOffset(stepLineNumber);
				// The line length from getLineInformation leaves out the line delimiter, so only
				// the text is replaced and the line break stays. A bad line number is rethrown as
				// the model's ScenarioModificationException.
				int length = document.getLineInformation(stepLineNumber).getLength();
				document.replace(lineOffset, length, replacementText);
			} catch (BadLocationException e) {
				throw new ScenarioModificationException(e);
			}
		}
	}
}
