/*
 * Replaces a concept line in a scenario with the steps it stands for, and can also delete the
 * concept's file. inlineConcept first searches all scenarios and concepts in the project for the
 * concept; when the search finds one block, inlining is switched off and a confirmation view,
 * shown on the UI thread, is given the decision to change. If inlining is still on, one composite
 * change replaces the concept line with its expanded text, rewrites the enclosing workflow title
 * with the concept's fixtures imported, optionally deletes the concept file, and runs through the
 * refactoring undo manager as a unit.
 */
package com.thoughtworks.twist.eclipse.ui.editor.actions;

import com.thoughtworks.twist.core.ActualOffset;
import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.NewLine;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.ScenarioPatternSearch;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.core.elements.List;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineChangeListener;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.WorkflowTitle;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptFileCreator;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.ReplaceEdit;

public class InlineConceptOperation {

	private Editor editor;
	private IProject project;
	private final Scenario scenario;
	private final int offset;
	private final Language language;

	public InlineConceptOperation(Editor editor, int offset, Scenario scenario, Language language) {
		super();
		this.editor = editor;
		this.offset = offset;
		this.scenario = scenario;
		this.language = language;
		// The project is cached for the workspace search across its scenarios and concepts.
		project = this.editor.getProject(); 
	}
	
	public void inlineConcept() {
		// The default is to inline without removing the concept file; only the last-occurrence
		// path changes this.
		InlineDecision inlineDecision = new InlineDecision(false, true);
		ExtractedListItem conceptBeingInlined = scenario.conceptAt(offset); 
		// The last-occurrence check must run first because it may change the decision that
		// handleInline reads.
		handleLastOccurrence(inlineDecision, conceptBeingInlined);
		handleInline(inlineDecision, conceptBeingInlined);
	}

	private void handleLastOccurrence(InlineDecision inlineDecision, ListItem conceptBeingInlined) {
		// The search covers every scenario and concept in the project for lines matching the
		// concept in the given language.
		Steps inScenarios = new ScenarioPatternSearch().inScenarios(Arrays.asList(conceptBeingInlined), PluginRegistry.getWorkspace().getAllScenariosAndConceptsIn(project), language);
		// A single block is treated as the last use; a result of two blocks skips the prompt and
		// inlines with the file kept.
		if (inScenarios.numberOfBlocks() == 1) {
			// Inlining stays off unless the confirmation view sets it again, so closing the view
			// without that leaves the files untouched.
			inlineDecision.toInlineOccurrence(false);
			promptForConceptFileDeletion(inlineDecision, conceptBeingInlined);
		}
	}

	private void promptForConceptFileDeletion(final InlineDecision inlineDecision, final ListItem conceptBeingInlined) {
        // syncExec runs the view on the UI thread and waits for it, so the decision is settled
        // before handleInline reads it.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
        		new DeleteConceptFileConfirmationView(editor.getEditorSite().getShell(), conceptBeingInlined.text(), inlineDecision).open();
            }
        });
	}

	/**
	 * Nothing happens unless the decision says to inline.
	 */
	public void handleInline(InlineDecision inlineDecision, ListItem conceptBeingInlined) {
		if (inlineDecision.shouldInline())
			performInline(inlineDecision, conceptBeingInlined);
	}

	private void performInline(InlineDecision inlineDecision, ListItem conceptBeingInlined) {
		CompositeChange fullChange = new CompositeChange("Inline Concept");
		// The text edits are added before any file deletion, so they sit first in the composite
		// change.
		fullChange.add(inlineChange());

		if (inlineDecision.shouldRemoveConceptFile()) {
			ExtractConceptFileCreator conceptFileHandler = new ExtractConceptFileCreator(editor.getFile());
			// The cast relies on inlineConcept passing the ExtractedListItem found at the offset.
			conceptFileHandler.handleFileFor((ExtractedListItem) conceptBeingInlined);
			fullChange.add(conceptFileHandler.fileDeletionChange());
		}
		applyFullChange(fullChange);
	}

	private void applyFullChange(CompositeChange fullChange) {
		// Validation data is recorded before the change is performed, as the refactoring framework
		// checks it then.
		fullChange.initializeValidationData(new NullProgressMonitor());
		PerformChangeOperation op = new PerformChangeOperation(fullChange);
		// Registering with the refactoring undo manager under one label lets the text edits and
		// file deletion be undone together.
		op.setUndoManager(RefactoringCore.getUndoManager(), "Inline Concept");      
		try {
			op.run(new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
			// Any failure of the combined change is rethrown unchecked after its stack trace is
			// printed.
			throw new RuntimeException("Error while deleting concept file", e);
		} 
	}

	private Change inlineChange() {
		// The stored offset is mapped to an actual offset and moved back to the start of its line,
		// so the whole concept line is handled.
		ActualOffset actualOffsetFor = scenario.actualOffsetFor(offset);
		ActualOffset startOfConcept = actualOffsetFor.startOfLine();
		// The cast requires the line at that position to be an extracted concept.
		ExtractedListItem listItem = (ExtractedListItem) startOfConcept.line();
		List tempList = tempListFor(startOfConcept, listItem);
	
		CompositeChange change = constructChange(startOfConcept, listItem, tempList);
		return change;
	}

	private List tempListFor(ActualOffset startOfConcept, ExtractedListItem listItem) {
		String markupText = getMarkupTextFromListInScenario(startOfConcept);
		
		List tempList = createTempListWithMarkupText(markupText);

		java.util.List<Fixture> fixturesInConcept = listItem.fixtures();
		importFixturesFromConceptIntoTempList(tempList, fixturesInConcept);
		return tempList;
	}

	private CompositeChange constructChange(ActualOffset startOfConcept, ExtractedListItem listItem, List tempList) {
		CompositeChange change = new CompositeChange("Inline Concept");
		// The replaced span runs from the line start to its end offset; a line starting at 40 and
		// ending at 65 replaces 25 characters.
		int replacementLength = startOfConcept.endOfLine().offset() - startOfConcept.offset();
		TextFileChange replaceConceptWithSteps = replaceConceptChange(startOfConcept, listItem, replacementLength);
		// Both text changes target the editor's file and are computed from the same unedited text;
		// the concept edit is added first.
		TextFileChange replaceWorkflowTitle = replaceWorkflowTitleChange(startOfConcept, tempList);
		change.add(replaceConceptWithSteps);
		change.add(replaceWorkflowTitle);
		return change;
	}

	private TextFileChange replaceWorkflowTitleChange(ActualOffset startOfConcept, List tempList) {
		TextFileChange replaceWorkflowTitle = new TextFileChange("Replace workflow title", editor.getFile());
		List listEnclosing = getListEnclosing(startOfConcept);
		// The title edit starts at the first actual line of the list that encloses the concept.
		int workflowStartOffset = scenario.actualOffsetAtActualLine(listEnclosing.actualStartLineNumber());
		// Only the first WorkflowTitle's markup length is replaced; a list with no title makes
		// get(0) throw.
		int workflowTitleLength = listEnclosing.collectLines(WorkflowTitle.class).get(0).markupText().length();
		// The replacement is the temporary list's markup, which carries the fixtures imported from
		// the concept.
		ReplaceEdit workflowEdit = new ReplaceEdit(workflowStartOffset, workflowTitleLength, tempList.markupText());
		replaceWorkflowTitle.setEdit(workflowEdit);
		return replaceWorkflowTitle;
	}

	private TextFileChange replaceConceptChange(ActualOffset startOfConcept, ExtractedListItem listItem, int replacementLength) {
	    TextFileChange replaceConceptWithSteps = new TextFileChange("Replace concept with wf steps", editor.getFile());
		ReplaceEdit edit = new ReplaceEdit(startOfConcept.offset(), replacementLength, listItem.expandedText());
	    replaceConceptWithSteps.setEdit(edit);
		return replaceConceptWithSteps;
	}

	private void importFixturesFromConceptIntoTempList(List tempList, java.util.List<Fixture> fixturesInConcept) {
		// The temporary list is in no document, so line shifts reported while importing fixtures
		// are dropped.
		LineChangeListener lineChangeListener = new LineChangeListener() {
			public void lineChanged(int actualLineNumber, String text, int length) {
				//ignore the fixtures that need moving lines up or down in the temp dummy list.
			}
		};
		
		for (Fixture fixture : fixturesInConcept) {
			// Each fixture of the concept is imported in order into the temporary list, which
			// changes that list's markup.
			tempList.importFixture(fixture, lineChangeListener, language);
		}
	}

	private List createTempListWithMarkupText(String markupText) {
		return new List(0, markupText, NewLine.getPlatformDefault());
	}

	private String getMarkupTextFromListInScenario(ActualOffset startOfConcept) {
		List list = getListEnclosing(startOfConcept);
		// The first WorkflowTitle of the enclosing list seeds the temporary list.
		return list.collectLines(WorkflowTitle.class).get(0).markupText();
	}

	private List getListEnclosing(ActualOffset startOfConcept) {
		// Looks up the list by the line number of the concept's start.
		return scenario.getListEnclosingOffset(startOfConcept.toLineNumber());
	}
}
