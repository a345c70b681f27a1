/*
 * Marks editor-related problems of an automated scenario in italics with the invalid-item colour,
 * on the line where each problem sits. Manual scenarios always get an empty list. Problems that
 * are not editor-related are skipped.
 */
package com.thoughtworks.twist.eclipse.core.editor.styling;

import com.thoughtworks.twist.core.Problem;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class ScenarioValidationLineStyleModel implements ScenarioStyleModel {

	private final Scenario scenario;
	
	public ScenarioValidationLineStyleModel(Scenario scenario) {
		this.scenario = scenario;
		
	}
	
	public List<StyleRange> lineStyle(int lineOffset, int currentVisualLine) {
		return styleProblems(lineOffset, currentVisualLine);
	}

	private List<StyleRange> styleProblems(int lineOffset, int currentVisualLine) {
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		if (!scenario.isManual()) {
			for (Problem problem : scenario.problems()) {
				if (problemOnLineWithOffset(lineOffset, problem)) {
					if (problem.isEditorRelatedProblem()) {
						StyleRange range = new StyleRange();
						// The problem's column is turned into a visual offset by the scenario, and
						// the length is measured by the problem against that scenario.
						range.start = scenario.toVisualOffset(problem.getColumn());
						range.length = problem.getProblemLength(scenario);
						range.foreground = PluginRegistry.getColor("INVALID_ITEM_FOREGROUND");
						range.fontStyle = SWT.ITALIC;
						ranges.add(range);
					}
				}
			}
		}
		return ranges;
	}

	/**
	 * Maps the offset to its visual line and then to an actual line number before comparing. Every
	 * visual line that maps to the problem's actual line therefore reports the same range.
	 */
	private boolean problemOnLineWithOffset(int lineOffset, Problem problem) {
		if (scenario.toActualLineNumber(scenario.visualLineAtVisualOffset(lineOffset)) == problem.getLine()){
			return true;
		}
		return false;
	}
	
}
