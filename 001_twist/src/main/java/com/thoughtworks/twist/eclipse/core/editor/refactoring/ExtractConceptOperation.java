/*
 * Runs the Extract Concept refactoring for a selected range of steps in one scenario.
 * extractConcept stores the selection and hands off to execute, which reads the selected lines as
 * list items and has the scenario create the concept through the file creator. It then builds a
 * change that rewrites matching occurrences and a change that creates the concept file. Both go
 * into one CompositeChange, which runs as a single operation registered with the refactoring undo
 * manager.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.refactoring.ConceptFactory;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.PerformChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;

public class ExtractConceptOperation {
    /**
     * Passed to scenario.createConcept first and asked for its file creation change afterwards, so
     * both steps use the same instance.
     */
    ExtractConceptFileCreator fileHandler;
    private int positionAfter;
    private String extractedConceptStep;
    private int actualLength;
    private IFile scenarioFile;
    private Scenario scenario;
    private List<BlockInScenario> occurencesToExtract;

    public ExtractConceptOperation(Scenario scenario, IFile scenarioFile, ExtractConceptFileCreator fileHandler) {
        this.scenario = scenario;
        this.scenarioFile = scenarioFile;
        this.fileHandler = fileHandler;
        // Null means no explicit occurrences were chosen, so propagationChange searches the whole
        // project for matches.
        this.occurencesToExtract = null;
    }

    /**
     * Each call overwrites all four selection fields before executing, so one instance can run
     * several extractions in turn. The checked ExecutionException is rethrown unchecked, so
     * callers see a RuntimeException.
     */
    public void extractConcept(int positionAfter, int actualLength, String extractedConceptStep, List<BlockInScenario> occurencesToExtract) {
        this.positionAfter = positionAfter;
        this.actualLength = actualLength;
        this.extractedConceptStep = extractedConceptStep;
        this.occurencesToExtract = occurencesToExtract;
        try {
            this.execute();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private void execute() throws ExecutionException {
        // The runtime language comes from the Twist project that owns the scenario file, so the
        // file must belong to a Twist project in the workspace.
        RuntimeLanguage runtime = TwistCorePlugin.getDefault().getTwistWorkspace().getTwistProject(scenarioFile).runtimeLanguage();
        List<ListItem> stepsSelected = stepsSelectedForExtraction();
        scenario.createConcept(fileHandler, positionAfter, stepsSelected, extractedConceptStep, runtime);
        // The element enclosing the start of the selection is cast to the Twist List type, so the
        // selection must begin inside a list of steps.
        Change propagationChange = propagationChange(stepsSelected, (com.thoughtworks.twist.core.elements.List) scenario.enclosingElement(positionAfter));
        CompositeChange fullChange = new CompositeChange("Extract Concept");
        // The propagation change is added before the file creation change, so occurrence rewrites
        // come first in the composite.
        fullChange.add(propagationChange);
        fullChange.add(fileHandler.fileCreationChange());
        applyChange(fullChange);
    }

    private void applyChange(CompositeChange fullChange) {
        // Validation data is initialised before PerformChangeOperation runs the change, so the
        // change can be checked against the state of the files before it applies.
        fullChange.initializeValidationData(new NullProgressMonitor());
        PerformChangeOperation op = new PerformChangeOperation(fullChange);
        op.setUndoManager(RefactoringCore.getUndoManager(), "Rephrase refactoring");
        try {
            op.run(new NullProgressMonitor());
        } catch (CoreException e) {
            e.printStackTrace();
            throw new RuntimeException("Error while applying text change on concept propagation", e);
        }
    }

    private Change propagationChange(List<ListItem> stepsSelected, com.thoughtworks.twist.core.elements.List element) {
        ExtractConceptRefactoring refactoring = new ExtractConceptRefactoring(new ConceptFactory(extractedConceptStep, stepsSelected, element), scenario, scenarioFile, ConceptExtractionStrategy.EXTRACT_CONCEPT);

        // With no explicit occurrences the refactoring finds matches itself. Otherwise only the
        // given blocks are rewritten.
        if (occurencesToExtract == null)
            return refactoring.propagationChanges(stepsSelected);
        else return refactoring.propagationChanges(stepsSelected, occurencesToExtract);
    }


    private List<ListItem> stepsSelectedForExtraction() {
        // Selects the lines covered by offset positionAfter and length actualLength.
        return asSteps(scenario.linesInRange(positionAfter, actualLength).getLines());
    }

    private List<ListItem> asSteps(List<Line> linesInRange) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        for (Line line : linesInRange) {
            // Each line must be a ListItem, or the cast throws ClassCastException and the
            // extraction aborts before any change is applied.
            listItems.add((ListItem) line);
        }
        return listItems;
    }
}
