/*
 * Builds the text changes that replace other occurrences of an extracted step sequence with a call
 * to the new concept. Matches come either from a pattern search over every scenario and concept
 * file in the project or from a list of blocks the caller gives. Each block that passes
 * isValidMatch goes to the extraction strategy, which edits through one shared document modifier.
 * That modifier adds a TextFileChange for every edit to a single CompositeChange, and both
 * propagationChanges methods return it.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.DocumentModifier;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.ScenarioPatternSearch;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.core.exception.ScenarioModificationException;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.Line;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.refactoring.ConceptFactory;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.ReplaceEdit;

public class ExtractConceptRefactoring {

    private final ConceptFactory conceptFactory;
    private final IProject project;
    /**
     * Decides how each matched block is rewritten; it receives the concept text, the document
     * modifier and the push-to-implementation callback.
     */
    private ConceptExtractionStrategy.ExtractionStrategy conceptExtractionStrategy;
    /**
     * Shared by all matches and by every propagationChanges call on this instance, so changes from
     * repeated calls pile up in one composite.
     */
    private MultipleScenarioDocumentModifier documentModifier;

    public ExtractConceptRefactoring(ConceptFactory conceptGenerator, Scenario scenario, IFile iFile, ConceptExtractionStrategy.ExtractionStrategy strategy) {
        this.conceptFactory = conceptGenerator;
        this.conceptExtractionStrategy = strategy;
        this.project = iFile.getProject();
        this.documentModifier = new MultipleScenarioDocumentModifier();

    }

    private void createPropagationTextChanges(List<ListItem> stepsSelected) {

        TwistWorkspace twistWorkspace = PluginRegistry.getWorkspace();
        // The concept being created is left out of this search, so its own steps are never
        // rewritten as calls to itself.
        List<Scenario> allScenarios = allScenarioAndConcepts(twistWorkspace, project);
        ScenarioPatternSearch scenarioPatternSearch = new ScenarioPatternSearch();

        Steps steps = findOccurances(stepsSelected, allScenarios, scenarioPatternSearch);
        replaceMatches(steps);

    }

    public List<Scenario> allScenarioAndConcepts(TwistWorkspace twistWorkspace, IProject project) {
        List<Scenario> allScenarios = twistWorkspace.getAllScenariosIn(project);
        // Concepts are appended to the list that getAllScenariosIn returns, and that list is what
        // the method returns.
        allScenarios.addAll(conceptsWithoutCurrentOne(twistWorkspace, project));
        return allScenarios;
    }

    private Collection<? extends Scenario> conceptsWithoutCurrentOne(TwistWorkspace twistWorkspace, IProject project) {
        // The concept name is turned into a method name by the project language and given the .cpt
        // suffix. A concept scenario is dropped when its name equals this file name.
        final String conceptFileName = twistWorkspace.languageForProject(project).toMethodName(conceptFactory.conceptName()) + ".cpt";

        return CollectionUtils.select(twistWorkspace.allConceptsAsScenarios(project), new Predicate() {
            public boolean evaluate(Object scenario) {
                return !((Scenario) scenario).getName().equals(conceptFileName);
            }
        });
    }

    private void replaceMatches(Steps steps) {
        for (BlockInScenario block : steps.scenarioBlocks()) {
            replaceMatch(block);
        }
    }

    private void replaceMatch(BlockInScenario block) {
        List<ListItem> linesInRange = asSteps(block.linesInScenario());
        // Blocks that fail isValidMatch for this concept and runtime are skipped without producing
        // any edit.
        if (block.isValidMatch(conceptFactory, runtime())) {
            String conceptForMatch = conceptFactory.conceptFor(linesInRange);
            // A fresh callback is built for each match from the project's runtime language.
            ExtractConceptCallback action = new DefaultPushToImplementationAction(runtime().language());
            String scenarioPath = block.scenarioPath();
            IFile scenarioFile = EclipseUtil.fileFromLocation(scenarioPath);
            // The shared modifier is pointed at this block's file before the strategy runs, so
            // every edit the strategy makes goes to that file.
            DocumentModifier documentModifierForScenario = documentModifierForScenario(scenarioFile);
            this.conceptExtractionStrategy.extract(runtime(), conceptForMatch, documentModifierForScenario, action, block);
        }
    }

    private Steps findOccurances(List<ListItem> stepsSelected, List<Scenario> allScenarios, ScenarioPatternSearch patternSearch) {
        Language language = PluginRegistry.getWorkspace().languageForProject(project);
        return patternSearch.inScenarios(stepsSelected, allScenarios, language);
    }

    private DocumentModifier documentModifierForScenario(IFile scenarioFile) {
        documentModifier.currentFile(scenarioFile);
        return documentModifier;
    }

    private RuntimeLanguage runtime() {
        // Looked up from the plugin on each call instead of stored, so it reflects the project's
        // current runtime language.
        return TwistCorePlugin.getDefault().runtimeLanguageFor(project);
    }

    private List<ListItem> asSteps(List<Line> linesInRange) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        for (Line line : linesInRange) {
            // Throws ClassCastException if a matched line is not a ListItem.
            listItems.add((ListItem) line);
        }
        return listItems;

    }

    public Change propagationChanges(List<ListItem> stepsSelected) {
        createPropagationTextChanges(stepsSelected);
        // Returns the composite with one TextFileChange per edit. It stays empty when no valid
        // match is found.
        return documentModifier.compositeChange;
    }


    /**
     * Collects edits instead of applying them, so nothing changes until the caller performs the
     * returned change.
     */
    private class MultipleScenarioDocumentModifier implements DocumentModifier {

        private IFile currentFile;
        private CompositeChange compositeChange;

        public MultipleScenarioDocumentModifier() {
            compositeChange = new CompositeChange("Extract concept propagation");
        }

        /**
         * Each call makes a separate TextFileChange holding one ReplaceEdit on the file set most
         * recently through currentFile. currentFile must be set first, as replaceMatch does.
         */
        public void modify(int actualOffset, int length, String replacementText) throws ScenarioModificationException {
            TextFileChange change = new TextFileChange("Extract concept", currentFile);
            ReplaceEdit edit = new ReplaceEdit(actualOffset, length, replacementText);
            change.setEdit(edit);
            compositeChange.add(change);
        }

        public void currentFile(IFile scenarioFile) {
            this.currentFile = scenarioFile;
        }
    }

    /**
     * No search runs here. The given blocks still go through isValidMatch in replaceMatch, and
     * stepsSelected is not read.
     */
    public Change propagationChanges(List<ListItem> stepsSelected, List<BlockInScenario> occurencesToBeReplaced) {
        for (BlockInScenario blockInScenario : occurencesToBeReplaced) {
            replaceMatch(blockInScenario);
        }
        return documentModifier.compositeChange;
    }
}
