/*
 * Stand-alone SWT program that displays a DuplicationViewer with one hand-built pattern, outside
 * the IDE workbench. It parses a two-step scenario, wraps the steps of the scenario's first list
 * element as a single occurrence in a Steps pattern, feeds that to the viewer and runs the event
 * loop until the shell is closed. The nested MainLanguage supplies the Language interface for the
 * steps cache, and only its toMethodName computes a value.
 */
package com.thoughtworks.twist.eclipse.ui.views.analyzer;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.analyzer.BlockInScenario;
import com.thoughtworks.twist.core.analyzer.ScenarioStepsCache;
import com.thoughtworks.twist.core.analyzer.Steps;
import com.thoughtworks.twist.core.execution.Instance;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.LanguageValidationCallback;
import com.thoughtworks.twist.core.execution.java.LowerCamelCaseOperation;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.Sentence;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DuplicationViewerMain {
	public static void main(String[] args) {
		Shell shell = new Shell(SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.RESIZE);
		shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		shell.setLayout(new GridLayout(1, false));
		// The model is never initialized with a project; the viewer reads only its page length and
		// paging state. With an empty filtered result, pageEnd is min(20, 0) = 0, which equals the
		// size, so hasNextPage is false and the more button is hidden.
		final ScenarioAnalyzerModel scenarioAnalyzerModel = new ScenarioAnalyzerModel();
		final DuplicationViewer viewer = new DuplicationViewer(shell, scenarioAnalyzerModel);
		List<Steps> duplicateSteps = new ArrayList<Steps>();
		// Step texts of the pattern, matching the two list lines of the parsed scenario below.
		List<ListItem> stepsList = new ArrayList<ListItem>();
		stepsList.add(new SimpleListItem("step1"));
		stepsList.add(new SimpleListItem("step2"));
		// A heading line followed by two list lines; the first List element collected from it
		// holds the two steps.
		Scenario scenario = new ScenarioParser().parse("Workflow:\n#step1\n#step2");
		PluginRegistry.markTest();
		Set<BlockInScenario> occurences = new HashSet<BlockInScenario>();
		// Occurrence of the steps in the scenario's first List element, built with the bounds 1
		// and 2.
		occurences.add(new BlockInScenario(scenario,
				(com.thoughtworks.twist.core.elements.List) scenario.collect(com.thoughtworks.twist.core.elements.List.class).get(0), 1, 2));
		// The steps cache is given MainLanguage, whose toMethodName turns a sentence into lower
		// camel case.
		Steps pattern = new Steps(stepsList, new ScenarioStepsCache(new MainLanguage()));
		pattern.addAll(occurences);
		duplicateSteps.add(pattern);
		// setInput adds one pattern box, whose occurrence header counts the blocks returned by
		// scenarioBlocks, and lays out the view before the shell opens.
		viewer.setInput(duplicateSteps);
		shell.open();
		Display display = shell.getDisplay();
		// SWT event loop: dispatches queued events and sleeps when none are waiting, ending once
		// the shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Language for this demo; every member other than toMethodName returns null or false.
	 */
	static public final class MainLanguage implements Language {
		public String toClassName(Sentence fragment) {
			return null;  
		}

		public String toClassName(String name) {
			return null;  
		}

		public String toMethodName(Sentence fragment) {
			// Delegates to the sentence's transform with a lower camel case operation.
			return fragment.transform(new LowerCamelCaseOperation());  
		}

		public String toMethodName(String sentence) {
			return null;  
		}

		public String toFieldName(Sentence sentence) {
			return null;  
		}

		public String toFieldName(String sentence) {
			return null;  
		}

		public String fromElementName(String name) {
			return null;  
		}

		public String setterName(String name) {
			return null;  
		}

		public boolean isValidClassName(Sentence aFragment, LanguageValidationCallback aCallback) {
			return false;  
		}

		public boolean isValidMethodName(Sentence aFragment, LanguageValidationCallback aCallback) {
			return false;  
		}

		public boolean isValidFieldname(String aCamelCasedFieldName) {
			return false;  
		}

		public Object convert(String value, String type) {
			return null;  
		}

		public String generateLine(String driverFieldName, String methodCall, String[] arguments) {
			return null;  
		}

		public String assertTrueMethod(String errorMessage, String booleanExpression) {
			return null;  
		}

		public String assertEqualsMethod(String expression1, String expression2) {
			return null;  
		}

		public String toIdentifier(String sentence) {
			return null;  
		}

		public String[] getterNames(String name) {
			return null;  
		}

		public boolean isVoid(String name) {
			return false;  
		}

		public Instance instance(Object fixture) {
			return null;  
		}

		public boolean isValidText(Sentence fragment, LanguageValidationCallback aCallback) {
			return false;  
		}

		public String toMethodCall(String name, StringBuilder result) {
			return null;
		}

		@Override
		public String previewAccessSpecifiers() {
			return null;
		}

		public String returnSignature() {
			return null;
		}

		@Override
		public String shortName() {
			return null;
		}

        @Override
        public boolean isValidPackageName(String elementName) {
            return false;
        }
	}
}
