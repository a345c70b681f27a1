package com.thoughtworks.twist.eclipse.core.editor.refactoring;

import com.thoughtworks.twist.core.DocumentModifier;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.UIRefresher;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;

public class ConceptExtractionStrategy {
	public interface ExtractionStrategy {
		void extract(RuntimeLanguage runtime, String newMethodName, DocumentModifier documentModifier, ExtractConceptCallback callback, BlockInScenario blocks);
	}
	
	/**
	 * Moves the selected lines into an implementation method, passing the start offsets of the
	 * first line and of the line after the block.
	 */
	public static final ExtractionStrategy PUSH_TO_IMPLEMENTATION =  new ExtractionStrategy() {
		
		public void extract(RuntimeLanguage runtime, String newMethodName, DocumentModifier documentModifier, ExtractConceptCallback callback, BlockInScenario blocks) {
			Scenario scenario = blocks.scenario();
			int start = scenario.actualOffsetAtActualLine(blocks.startLine());
			int end = scenario.actualOffsetAtActualLine(blocks.endLine());
			scenario.pushToImplementation(runtime, start, end, callback, documentModifier, newMethodName);
		}
	};

	/**
	 * Replaces the selected lines with a concept; the length runs from the start of the first line
	 * to the start of the block's end line, the line after it.
	 */
	public static final ExtractionStrategy EXTRACT_CONCEPT = new ExtractionStrategy() {
		
		public void extract(RuntimeLanguage runtime, String newMethodName, DocumentModifier documentModifier, ExtractConceptCallback callback, BlockInScenario block) {
			Scenario scenario = block.scenario();
			int offset = scenario.actualOffsetAtActualLine(block.startLine());
			int length = scenario.actualOffsetAtActualLine(block.endLine()) - offset;
			scenario.propagateChanges(offset, length, newMethodName, documentModifier,UIRefresher.NONE,runtime);				
		}
	};
}
