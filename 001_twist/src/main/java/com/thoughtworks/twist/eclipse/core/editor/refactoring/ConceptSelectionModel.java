package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;

import java.util.List;

/**
 * Adds the mutations behind the dialog's move buttons and reset.
 */
public interface ConceptSelectionModel extends ConceptPropogationModel{

	void selectAllOccurrences();

	void addOccurenceToSelectedList(BlockInScenario blockInScenario);

	void removeOccurenceFromSelectedList(BlockInScenario blockInScenario);

	boolean isOccurenceSelected(BlockInScenario element);

	void addToSelectedList(List<BlockInScenario> blocks);

	void removeFromSelectedList(List<BlockInScenario> blocks);

	/**
	 * Called by reset after the concept name changes, before the lists are read again.
	 */
	void recomputeOccurrences();
}
