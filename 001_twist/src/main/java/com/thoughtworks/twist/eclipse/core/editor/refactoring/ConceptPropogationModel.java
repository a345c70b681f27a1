/*
 * Read side of concept propagation: the concept name plus the three occurrence lists that the
 * preview's trees and disabled rows show.
 */
package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.analyzer.BlockInScenario;

import java.util.List;

public interface ConceptPropogationModel {

	String getConceptName();

	List<BlockInScenario> unPropagatableOccurrences();

	void setConceptName(String conceptStep);

	List<BlockInScenario> canBePropagatedOccurrences();

	List<BlockInScenario> cannotBePropagatedOccurrences();

}
