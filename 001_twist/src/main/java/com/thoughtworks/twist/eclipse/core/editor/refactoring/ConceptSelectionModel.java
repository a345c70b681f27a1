/*
 * Adds to the propagation model the calls that move occurrences between its lists and describe the
 * extracted steps. The preview calls addToSelectedList or removeFromSelectedList, then
 * setConceptName and recomputeOccurrences through reset, before it reads the lists again.
 * selectAll and deselectAll take no arguments and so act only on the model's own lists.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.line.ListItem;

import java.util.List;

public interface ConceptSelectionModel extends ConceptPropogationModel{

	void selectAllOccurrences();

	void addOccurenceToSelectedList(BlockInScenario blockInScenario);

	void removeOccurenceFromSelectedList(BlockInScenario blockInScenario);

	boolean isOccurenceSelected(BlockInScenario element);

	void addToSelectedList(List<BlockInScenario> blocks);

	void removeFromSelectedList(List<BlockInScenario> blocks);

	void recomputeOccurrences();

	List<Parameter> getParametersInExtractedSteps();

	List<String> stepsAsStringList();

	List<ListItem> stepsExtracted();

	/**
	 * Whether the steps and the concept name allow the extraction to finish.
	 */
	boolean canExtract();

	void selectAll();

	void deselectAll();
}
