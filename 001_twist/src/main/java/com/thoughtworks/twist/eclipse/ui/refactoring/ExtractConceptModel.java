/*
 * Holds the state behind the extract-concept wizard: the selected steps, the concept name, and the
 * places across the project's scenarios and concepts where those steps occur. The constructor runs
 * the search once. Later, recomputeOccurrences splits fresh search results into blocks that can
 * and cannot take the concept, and it does so only after the name has changed. The wizard moves
 * blocks between the can-be-propagated list and a may-be-propagated list. extractConcept then
 * hands the remaining propagatable blocks, sorted and without duplicates, to
 * ExtractConceptOperation together with the editor selection.
 */
package com.thoughtworks.twist.eclipse.ui.refactoring;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.ScenarioPatternSearch;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.refactoring.ConceptFactory;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ConceptSelectionModel;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptFileCreator;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ExtractConceptOperation;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.editor.actions.StepsToExtract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Point;

public class ExtractConceptModel implements ConceptSelectionModel {
    private final StepsToExtract steps;
    private String conceptName = "";
    private RuntimeLanguage runtime;
    private IProject project;
    private boolean isValid;
    private Scenario scenario;
    private IFile scenarioFile;
    private Point selection;
    private ConceptFactory conceptFactory;
    private boolean canExtract;
    /**
     * A TreeSet orders and matches blocks with compareTo, so BlockInScenario must be Comparable;
     * the sort in sortedOccurrences needs the same.
     */
    private Set<BlockInScenario> selectedOccurences;
    /**
     * Null means not computed yet; the public getters fill these two lists lazily.
     */
    private List<BlockInScenario> canBePropagatedOccurrences = null;
    private List<BlockInScenario> cannotBePropagatedccurrences = null;
    /**
     * Blocks the user took out of propagation; recomputeOccurrences empties it, which drops those
     * choices.
     */
    private List<BlockInScenario> mayBePropagatedOccurrences = new ArrayList<BlockInScenario>();

    /**
     * A snapshot taken while the name is still empty; selectAllOccurrences always uses this, never
     * the recomputed lists.
     */
    private List<BlockInScenario> allOccurrences;
    private final com.thoughtworks.twist.core.elements.List workflow;
    private boolean conceptChanged = false;
	
    public ExtractConceptModel(
    		StepsToExtract steps, 
    		com.thoughtworks.twist.core.elements.List workflow,
    		RuntimeLanguage runtime, 
            IProject project, 
            Scenario scenario,
            IFile scenarioFile, 
            Point selection) {
	   this.steps = steps;
	   this.workflow = workflow;
       this.runtime = runtime;
       this.project = project;
       this.scenario = scenario;
       this.scenarioFile = scenarioFile;
       this.selection = selection;
       canExtract = false;
       // Must come before occurences(), which reads conceptFactory.steps(); with the two swapped
       // the constructor throws a NullPointerException.
       conceptFactory = new ConceptFactory(conceptName, steps.listItems(),workflow);
       allOccurrences = occurences();
       selectedOccurences = new TreeSet<BlockInScenario>();
	}
    
    @Override
	public List<Parameter> getParametersInExtractedSteps() {
		return steps.parametersInStepsToExtract();
	}
    
    @Override
	public List<String> stepsAsStringList() {
		return steps.asString();
	}
    
    @Override
	public String getConceptName() {
		return conceptName;
	}
	
    @Override
	public List<ListItem> stepsExtracted() {
		return steps.listItems();
	}
	
    @Override
	public void setConceptName(String conceptName) {
		// Setting the same name again leaves conceptChanged alone, so the next recompute does
		// nothing.
		if (!this.conceptName.equals(conceptName)) {
	    this.conceptName = conceptName;
	    conceptFactory.setConceptName(conceptName);
	    conceptChanged = true;
		} 
	}
    
    public void recomputeOccurrences() {
    	// No-op unless the name changed since the last recompute; otherwise both lists are rebuilt
    	// from two new workspace searches.
    	if (conceptChanged) {
        mayBePropagatedOccurrences.clear();
    	
    	reComputeCanBePropagated();
    	reComputeCannotBePropagated();
    	conceptChanged = false;
    	}
    }
    
    private List<Scenario> allScenariosAndConcepts() {
    	TwistWorkspace workspace = PluginRegistry.getWorkspace();
        return workspace.getAllScenariosAndConceptsIn(project);
	}
    
    @Override
	public boolean canExtract() {
		// Both flags are needed: valid/error track input validity, while enable/disableExtract
		// follow whether the preview page is showing.
		if (isValid && canExtract)
			return true;
		else
			return false;
	}
	
    private Point selection() {
		return selection;
	}

    public boolean extractConcept() {
   
        ExtractConceptFileCreator fileHandler = new ExtractConceptFileCreator(scenarioFile); 
        ExtractConceptOperation extractConceptAction = new ExtractConceptOperation(
                             scenario, scenarioFile, fileHandler);
		extractConceptAction.
		  	extractConcept(
		  			selection().x,
		  			selection().y,
		  			conceptName,
		  			sortedOccurrences(
						new HashSet<BlockInScenario>(
							canBePropagatedOccurrences()))
		  		);
				    		
		Resources.refreshScenarioEditors();
		// Always reports success; failures surface only as exceptions from the operation.
		return true;
	}

	public void error() {
		isValid = false;
	}

	public void valid() {
		isValid = true;
	}

    public static List<BlockInScenario> sortedOccurrences(
    		Set<BlockInScenario> occurences) {
		
    	List<BlockInScenario> occurenceList = 
    			new ArrayList<BlockInScenario>(occurences);
    		
 	   // For example, a set holding blocks whose compareTo order is B1 then B2 always yields [B1,
 	   // B2], whatever the set's iteration order.
 	   Collections.sort(occurenceList);
 	   return occurenceList;
 	}

	private List<BlockInScenario> occurences() {
		List<com.thoughtworks.twist.core.line.ListItem> steps = conceptFactory.steps();
		 
		// Queries the workspace on each call, so every recompute rescans all scenarios and
		// concepts in the project.
		Steps inScenarios = new ScenarioPatternSearch()
				.inScenarios(
		   			steps, 
		   			allScenariosAndConcepts(),
		   			runtime.language()
		   		);
		   	
		List<BlockInScenario> occurrences = 
				new ArrayList<BlockInScenario>();

		occurrences.addAll(inScenarios.scenarioBlocks());
 	   
		return occurrences;
	}

	
	public void disableExtract() {
		canExtract = false;
	}

	
	public void enableExtract() {
		canExtract = true;
	}

	@Override
	public void addOccurenceToSelectedList(BlockInScenario block) {
		selectedOccurences.add(block);
	}

	@Override
	public void removeOccurenceFromSelectedList(BlockInScenario block) {
		selectedOccurences.remove(block);
	}

	@Override
	public boolean isOccurenceSelected(BlockInScenario element) {
		return selectedOccurences.contains(element);
	}

	@Override
	public void selectAllOccurrences() {
		// Clearing first makes this a replace rather than a merge with earlier picks.
		clearSelectedOccurences();
		selectedOccurences.addAll(allOccurrences);
	}	

	@Override
	public void selectAll() {
		selectAllOccurrences();
	}
	

	@Override
	public void deselectAll() {
		clearSelectedOccurences();
	}

	private void clearSelectedOccurences() {
		selectedOccurences.clear();
	}

	@Override
	public List<BlockInScenario>
	canBePropagatedOccurrences() {
		if (canBePropagatedOccurrences==null) {
			reComputeCanBePropagated();
		} 

			return canBePropagatedOccurrences;
		}
	
	private void reComputeCanBePropagated() {
		// A new factory carries the current name, since isValidMatch is judged against the factory
		// as well as the runtime.
		conceptFactory = new ConceptFactory(conceptName, steps.listItems(),workflow);
		// The cast relies on commons-collections select returning an ArrayList; the list stays
		// mutable for addToSelectedList.
		canBePropagatedOccurrences = 
				(List<BlockInScenario>)
				CollectionUtils.select(occurences(), 
					new Predicate(){
						@Override
						public boolean evaluate(Object object) {
							return ((BlockInScenario)object).
								isValidMatch(conceptFactory, runtime);
						}
					});
	}
	
	@Override
	public List<BlockInScenario>
	cannotBePropagatedOccurrences() {
		if (cannotBePropagatedccurrences==null) {
			reComputeCannotBePropagated();
		}
			return cannotBePropagatedccurrences;
	}

	private void reComputeCannotBePropagated() {
		// Repeats the rebuild and search on its own, so the two lists come from separate searches
		// with the inverse predicate.
		conceptFactory = new ConceptFactory(conceptName, steps.listItems(),workflow);
		
		cannotBePropagatedccurrences = 
				(List<BlockInScenario>)
				CollectionUtils.select(occurences(), 
					new Predicate(){
						@Override
						public boolean evaluate(Object object) {
							
							return !((BlockInScenario)object).
								isValidMatch(conceptFactory, runtime);
						}
					});
	}
	
	public List<BlockInScenario> unPropagatableOccurrences() {
        // A new list on each call, with user-removed blocks first and then the ones that can never
        // be propagated.
        List<BlockInScenario> unPropagatableOccurrences = 
        		 new ArrayList<BlockInScenario>();
		unPropagatableOccurrences.addAll(mayBePropagatedOccurrences);
		unPropagatableOccurrences.addAll(cannotBePropagatedOccurrences());
		return unPropagatableOccurrences;
	}
	
	@Override
	public void addToSelectedList(List<BlockInScenario> blocks) {
		for (BlockInScenario block : blocks) {
			// Needs both lists computed first, since the fields are read directly. Blocks that
			// cannot be propagated are skipped. Each other block is put at the front, so adding
			// [A, B] gives [B, A, ...]. A block already present is added a second time.
			if (!cannotBePropagatedccurrences.contains(block)) {
				canBePropagatedOccurrences.add(0, block);
				mayBePropagatedOccurrences.remove(block);
			}
		}
	}

	@Override
	public void removeFromSelectedList(List<BlockInScenario> blocks) {
		// removeAll drops every equal copy. The blocks are then prepended in their given order,
		// with no check on whether they were in the list.
		canBePropagatedOccurrences.removeAll(blocks);
		mayBePropagatedOccurrences.addAll(0, blocks);
	}
	
	

}
