package com.thoughtworks.twist.language.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.core.Problem;
import com.thoughtworks.twist.core.ProblemModel;
import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.LineAction;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;
import com.thoughtworks.twist.language.core.LanguageValidationModel;
import com.thoughtworks.twist.language.java.fixtures.LoginWorkflow;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Validates a scenario against the fixture classes of this module's tests, and finds what its
 * lines refer to.
 */
public class ScenarioValidationTest {
	private static final String TEXT = "h1. Login\nContext: Login workflow \"bob\"\n\nLogin Workflow:\n"
			+ "# enter user name \"bob\" and password \"secret\"\n# pay now\n# 2 times\n# wait seconds <delay>\n//# fly away\n\n"
			+ "Logout Workflow, Checkout Workflow:\n# pay now\n\n# press \"ok\"";
	/**
	 * Steps resolve against the classes compiled with these tests; see resolver().
	 */
	private final RuntimeLanguage<AnnotatedElement> runtime = new RuntimeLanguage<AnnotatedElement>(new JavaLanguage(), resolver(), null, null);

	@Test
	public void reportsTheUnimplementedAndInvalidStepsAtTheirLines() {
		Scenario scenario = new ScenarioParser().parse(TEXT);
		ProblemModel builder = new ProblemModel();
		// The model reports to both the scenario and the builder, which must end up with the same
		// number of problems.
		scenario.validate(runtime, new LanguageValidationModel(), builder);
		assertEquals("[5 Unimplemented workflow step: pay now, 6 Invalid workflow step: 2 times, 7 Invalid parameter: <delay>, "
				+ "10 Unimplemented workflow: Logout Workflow, 13 Workflow title not present for step: press \"ok\"]", lines(scenario.problems()));
		assertEquals(scenario.problems().size(), builder.problems().size());
		// The invalid parameter's column points at "<delay>", just past "# wait seconds ".
		assertEquals(scenario.actualOffsetAtActualLine(7) + "# wait seconds ".length(), scenario.problems().get(2).getColumn());
		// An unimplemented workflow is reported at the start of its title line.
		assertEquals(scenario.actualOffsetAtActualLine(10), scenario.problems().get(3).getColumn());
		assertTrue(scenario.hasUnimplementedSteps());
		assertTrue(scenario.hasInvalidSteps());

		// Organizing gives the first list's title Checkout Workflow as well, after which "pay now"
		// is no longer reported.
		scenario.organizeFixtures(runtime);
		assertEquals("Login Workflow, Checkout Workflow:", scenario.lines().get(3).markupText());
		scenario.validate(runtime, new LanguageValidationModel(), builder);
		assertFalse(lines(scenario.problems()).contains("pay now"));
		scenario.getListEnclosingOffset(5).removeFixture(new com.thoughtworks.twist.core.Fixture("Checkout Workflow"), scenario);
		assertEquals("Login Workflow:", scenario.lines().get(3).markupText());
	}

	@Test
	public void linesReferToTheirMethodsAndClasses() throws Exception {
		Scenario scenario = new ScenarioParser().parse(TEXT + "\n$ log in as \"bob\"");
		// Offset 3 skips "# " and falls inside the step text.
		Reference step = scenario.referenceAt(scenario.actualOffsetAtActualLine(4) + 3, runtime);
		assertEquals(LoginWorkflow.class.getMethod("enterUserNameAndPassword", String.class, String.class), runtime.resolveReference(step));
		// The offset lies within "Checkout", so this resolves to that fixture rather than to
		// Logout.
		int checkout = scenario.actualOffsetAtActualLine(10) + "Logout Workflow, Ch".length();
		assertEquals("CheckoutWorkflow", scenario.referenceAt(checkout, runtime).getName());
		// "Context: " takes 9 characters, so offset 12 falls inside "Login workflow".
		assertEquals("LoginWorkflow", scenario.referenceAt(scenario.actualOffsetAtActualLine(1) + 12, runtime).getName());
		// Offset 2 lies in the "h1." heading, which refers to nothing.
		assertEquals(Reference.NULL, scenario.referenceAt(2, runtime));

		List<String> visits = new ArrayList<String>();
		int unimplemented = scenario.actualOffsetAtActualLine(5) + 3;
		scenario.navigateTo(recorder(visits), runtime, unimplemented);
		scenario.navigateTo(recorder(visits), runtime, checkout);
		scenario.findReference(recorder(visits), runtime, unimplemented);
		scenario.navigateTo(recorder(visits), runtime, scenario.actualOffsetAtActualLine(14) + 2);
		// navigateTo on the unimplemented step records nothing; findReference reports it as an
		// unimplemented method.
		assertEquals("[class CheckoutWorkflow, method payNow true, concept log in as \"bob\"]", visits.toString());
	}

	private static LineAction recorder(final List<String> visits) {
		return new LineAction() {
			public void forClass(Reference element) {
				visits.add("class " + element.getName());
			}

			public void forMethod(MethodReference element) {
				visits.add("method " + element.getName() + " " + element.isNotImplemented());
			}

			public void forConcept(ExtractedListItem extractedListItem) {
				visits.add("concept " + extractedListItem.text());
			}
		};
	}

	private static String lines(List<Problem> problems) {
		List<String> lines = new ArrayList<String>();
		for (Problem problem : problems) {
			lines.add(problem.getLine() + " " + problem.getMessage());
		}
		return lines.toString();
	}

	private static JavaReflectionElementResolver resolver() {
		try {
			// The directory this class was loaded from, so the fixtures compiled alongside it are
			// found.
			File testClasses = new File(ScenarioValidationTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new JavaReflectionElementResolver(ScenarioValidationTest.class.getClassLoader(), new File[] { testClasses },
					new DefaultPackageFilter(new String[0]));
		} catch (Exception e) {
			// The test cannot run without the resolver, so the failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
