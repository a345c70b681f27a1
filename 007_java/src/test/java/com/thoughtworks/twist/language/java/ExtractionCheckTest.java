package com.thoughtworks.twist.language.java;

import static org.junit.Assert.assertEquals;

import com.thoughtworks.twist.core.DocumentModifier;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.UIRefresher;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;
import com.thoughtworks.twist.core.refactoring.ExtractConceptCallback;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.DefaultPushToImplementationAction;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ValidateExtractConcept;
import com.thoughtworks.twist.eclipse.core.editor.refactoring.ValidationOfPushToImplementation;

import java.io.File;
import java.lang.reflect.AnnotatedElement;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.junit.Test;

/**
 * Which selections of steps can be pushed to implementation or extracted into a concept, checked
 * against the fixture classes of this module's tests.
 */
public class ExtractionCheckTest {
	/**
	 * The first two steps share a fixture, while "add item" belongs to another; the '$' line is a
	 * concept.
	 */
	private static final String TEXT = "Login workflow, Cart:\n# enter user name \"bob\" and password \"secret\"\n# wait seconds \"3\"\n# add item \"book\"\n$ checkout";

	@Test
	public void stepsOfOneFixtureArePushedIntoOneNewStep() throws Exception {
		Scenario scenario = new ScenarioParser().parse(TEXT);
		final StringBuilder written = new StringBuilder();
		DefaultPushToImplementationAction action = new DefaultPushToImplementationAction(new JavaLanguage());
		// The selection runs from the first step to the start of "# add", covering two steps.
		int start = TEXT.indexOf("#");
		scenario.pushToImplementation(runtime(), start, TEXT.indexOf("# add"), action, new DocumentModifier() {
			public void modify(int actualOffset, int length, String replacementText) {
				written.append(actualOffset).append(",").append(length).append(":").append(replacementText);
			}
		}, "log in as \"bob\"");
		// One edit replaces both steps and stops before the newline ahead of "# add", so that
		// newline stays.
		assertEquals(start + "," + (TEXT.indexOf("\n# add") - start) + ":# log in as \"bob\"", written.toString());
		assertEquals("Login workflow, Cart:\n# log in as \"bob\"\n# add item \"book\"\n$ checkout", scenario.markedupText());

		// A concept step written in place of the rest, up to the end of the file.
		scenario.propagateChanges(scenario.actualOffsetAtActualLine(2), scenario.markupTextLength() - scenario.actualOffsetAtActualLine(2), "shop", null,
				UIRefresher.NONE, runtime());
		assertEquals("Login workflow, Cart:\n# log in as \"bob\"\n$ shop", scenario.markedupText());
	}

	@Test
	public void pushingNeedsStepsOfOneFixtureAndNoConceptWhileExtractingTakesBoth() throws Exception {
		// An empty string means the check passed.
		assertEquals("", check(new ValidationOfPushToImplementation(), "# enter", "# add"));
		assertEquals("The selected steps are implemented in different fixtures", check(new ValidationOfPushToImplementation(), "# wait", "$"));
		assertEquals("", check(new ValidateExtractConcept(), "# wait", "$"));
		assertEquals("Concepts can not be pushed to implementation", check(new ValidationOfPushToImplementation(), "# add", null));
		assertEquals("", check(new ValidateExtractConcept(), "# add", null));
		// A selection that starts on the fixture line cannot be extracted.
		assertEquals("Only workflow steps can be selected", check(new ValidateExtractConcept(), "Login", "# wait"));
	}

	/**
	 * The check's error for the lines from the one starting with the first text to the one
	 * starting with the second (left out), or to the end of the text for null.
	 */
	private String check(ExtractConceptCallback callback, String from, String to) throws Exception {
		callback.run(new ScenarioParser().parse(TEXT), runtime(), TEXT.indexOf(from), to == null ? TEXT.length() : TEXT.indexOf(to));
		RefactoringStatus status = callback.refactoringStatus();
		// Only the fatal message is returned; a failed status with no fatal entry gives null.
		return status.isOK() ? "" : status.getMessageMatchingSeverity(RefactoringStatus.FATAL);
	}

	private static RuntimeLanguage<AnnotatedElement> runtime() throws Exception {
		File testClasses = new File(ExtractionCheckTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		JavaReflectionElementResolver resolver = new JavaReflectionElementResolver(ExtractionCheckTest.class.getClassLoader(), new File[] { testClasses },
				new DefaultPackageFilter(new String[0]));
		return new RuntimeLanguage<AnnotatedElement>(new JavaLanguage(), resolver, null, null);
	}
}
