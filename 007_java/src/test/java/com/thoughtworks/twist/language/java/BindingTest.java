package com.thoughtworks.twist.language.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.ValidationListener;
import com.thoughtworks.twist.core.datatable.DefaultParameterLookup;
import com.thoughtworks.twist.core.exception.AccessRestrictedException;
import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.core.exception.OverloadedMethodsException;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.MethodReference;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Parameter;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.fragments.StaticParameter;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.reference.ClassReference;
import com.thoughtworks.twist.core.reference.JavaReflectionElementResolver;
import com.thoughtworks.twist.core.reference.Reference;
import com.thoughtworks.twist.core.reference.SimpleNameClassReference;
import com.thoughtworks.twist.core.resolver.ParameterDeclaration;
import com.thoughtworks.twist.core.utils.DefaultPackageFilter;
import com.thoughtworks.twist.language.core.LanguageValidationModel;
import com.thoughtworks.twist.language.java.fixtures.LoginWorkflow;

import java.io.File;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Binds scenario text to the fixture classes in this module's test classes by reflection.
 */
public class BindingTest {
	private final JavaLanguage java = new JavaLanguage();
	/**
	 * An empty filter excludes no package.
	 */
	private final JavaReflectionElementResolver resolver = resolver(new DefaultPackageFilter(new String[0]));
	private final RuntimeLanguage<AnnotatedElement> runtime = new RuntimeLanguage<AnnotatedElement>(java, resolver, null, null);

	@Test
	public void stepBindsToTheFirstWorkflowFixtureThatHasItsMethod() throws Exception {
		// Logout workflow comes first but lacks the method, so the step binds to Login workflow.
		DefaultFixtures fixtures = new DefaultFixtures(Arrays.asList(new Fixture("Logout workflow"), new Fixture("Login workflow")));
		SimpleListItem step = new SimpleListItem("enter user name \"bob\" and password \"secret\"");
		assertEquals("Login workflow", fixtures.fixtureForListItem(step, runtime).fixtureName());
		// The one-parameter step has a method in neither fixture, which gives NULL_FIXTURE, not
		// null.
		assertSame(Fixture.NULL_FIXTURE, fixtures.fixtureForListItem(new SimpleListItem("enter user name \"bob\""), runtime));
		assertTrue(DefaultFixtures.isImplemented(new Fixture("Login workflow"), runtime));
		assertFalse(DefaultFixtures.isImplemented(new Fixture("Logout workflow"), runtime));
		// The two quoted values become String arguments, so the lookup is for a two-String method.
		Method method = (Method) runtime.resolveReference(methodIn("LoginWorkflow", "enterUserNameAndPassword", "bob", "secret"));
		assertEquals(LoginWorkflow.class.getMethod("enterUserNameAndPassword", String.class, String.class), method);
	}

	@Test
	public void unboundOverloadedAndNonPublicMethodsThrow() {
		assertThrows(ElementResolutionException.class, "Could not find method 'fly' in class '" + LoginWorkflow.class.getName() + "'",
				methodIn("LoginWorkflow", "fly"));
		// Resolving press with one argument fails with OverloadedMethodsException.
		assertThrows(OverloadedMethodsException.class, null, methodIn("LoginWorkflow", "press", "3"));
		// The method exists but is not public.
		assertThrows(AccessRestrictedException.class, null, methodIn("LoginWorkflow", "forget", "it"));
		assertThrows(ElementResolutionException.class, "Could not find class 'Logout'", methodIn("Logout", "press", "3"));
		// A method without a class fails to resolve and also counts as not implemented.
		assertThrows(ElementResolutionException.class, null, new MethodReference("press", ClassReference.NONE, new Parameter[0]));
		assertTrue(new MethodReference("press", ClassReference.NONE, new Parameter[0]).isNotImplemented());
	}

	@Test
	public void classesResolveBySimpleNameOnlyWhenOneIsNotExcluded() {
		// Cart exists in two fixture packages, so its simple name does not resolve.
		assertThrows(ElementResolutionException.class, "Could not find class 'Cart'", new SimpleNameClassReference("Cart"));
		assertEquals("com.thoughtworks.twist.language.java.fixtures.other.Cart",
				resolver.resolveClass("com.thoughtworks.twist.language.java.fixtures.other.Cart").getName());
		// Excluding one package leaves a single Cart for the simple name.
		JavaReflectionElementResolver excluding = resolver(new DefaultPackageFilter(new String[] { "com.thoughtworks.twist.language.java.fixtures.other" }));
		assertEquals("com.thoughtworks.twist.language.java.fixtures.Cart", excluding.resolveClass("Cart").getName());
		// A nested class name with '$' does not resolve.
		assertThrows(ElementResolutionException.class, null, new ClassReference("java.util.Map$Entry"));
		// A primitive type name resolves to its wrapper class.
		assertEquals(Integer.class, resolver.resolveClass("int"));
	}

	@Test
	public void tableColumnsAreFieldsSettersAndMethodsThatReturnAValue() {
		// Column names include "greeting?", ending in '?'.
		assertEquals(new TreeSet<String>(Arrays.asList("userName", "password", "up", "greeting?")),
				new TreeSet<String>(runtime.tableMembersFor(new Fixture("Login workflow"))));
		assertEquals("user name", java.fromElementName("userName"));
	}

	@Test
	public void pushedDownStepCallsTheMethodWithTheNewStepsParameters() {
		MethodReference reference = methodIn("LoginWorkflow", "enterUserNameAndPassword", "bob", "se\"cret");
		// The declaration has the fully qualified type and the plain field name "string".
		ParameterDeclaration type = reference.getParameterType("bob", java, resolver);
		assertEquals("java.lang.String string", type.fieldType() + " " + type.fieldName());
		ParameterDeclaration[] declarations = { new ParameterDeclaration("String", "string1") };
		// A value in the replaced list ("bob") becomes the matching declaration's name, while
		// other values stay as Java literals with their quotes escaped.
		assertEquals("enterUserNameAndPassword(string1, \"se\\\"cret\");",
				reference.asACallReplacingParameters(Arrays.asList("bob"), declarations, resolver, java));
		// "3" is written without quotes for waitSeconds.
		assertEquals("waitSeconds(3);", methodIn("LoginWorkflow", "waitSeconds", "3").asACallReplacingParameters(new ArrayList<String>(),
				declarations, resolver, java));
	}

	@Test
	public void validationReportsUnboundStepsWorkflowsAndContexts() {
		final List<String> problems = new ArrayList<String>();
		ValidationListener listener = (ValidationListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ValidationListener.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The last argument is taken as the problem; list items are shown by their
						// text.
						Object problem = args[args.length - 1];
						problems.add(method.getName() + " " + (problem instanceof ListItem ? ((ListItem) problem).text() : problem));
						return null;
					}
				});
		LanguageValidationModel model = new LanguageValidationModel();
		DefaultFixtures fixtures = new DefaultFixtures(Arrays.asList(new Fixture("Login workflow")));
		model.validateListItem(runtime, fixtures, new SimpleListItem("press \"ok\""), listener, 1, 0);
		model.validateListItem(runtime, fixtures, new SimpleListItem("log out"), listener, 2, 0);
		// "2 times" makes a name starting with a digit, so it is invalid rather than not found.
		model.validateListItem(runtime, fixtures, new SimpleListItem("2 times"), listener, 3, 0);
		model.validateWorkflowTitle(runtime, new Fixture("Logout workflow"), listener, 4, 0);
		// With a value the precondition binds and reports nothing; without one its methods are
		// missing, and an unknown one is not found.
		model.validatePrecondition(precondition("Login workflow \"bob\""), runtime, Fixture.NULL_FIXTURE, listener, 5, 0);
		model.validatePrecondition(precondition("Login workflow"), runtime, Fixture.NULL_FIXTURE, listener, 6, 0);
		model.validatePrecondition(precondition("Logged out"), runtime, Fixture.NULL_FIXTURE, listener, 7, 0);
		assertEquals("[listItemNotFound press \"ok\", listItemNotFound log out, invalidListItem 2 times, unimplementedWorkflow Logout workflow, "
				+ "preconditionMethodsMissing Login workflow, preconditionNotFound Logged out]", problems.toString());
		assertTrue(model.isValidTableColumn("total?"));
		// The '?' of an assertion column does not make a name starting with a digit valid.
		assertFalse(model.isValidTableColumn("2nd?"));
	}

	private static Precondition precondition(String text) {
		return new Precondition(text, new DefaultParameterLookup());
	}

	private static MethodReference methodIn(String className, String methodName, String... values) {
		Parameter[] parameters = new Parameter[values.length];
		for (int i = 0; i < values.length; i++) {
			parameters[i] = new StaticParameter(values[i]);
		}
		return new MethodReference(methodName, new SimpleNameClassReference(className), parameters);
	}

	/**
	 * Compares the exact exception class, so a subclass fails; a null message skips the message
	 * check.
	 */
	private void assertThrows(Class<? extends ElementResolutionException> expected, String message, Reference reference) {
		try {
			runtime.resolveReference(reference);
			fail("resolved " + reference);
		} catch (ElementResolutionException e) {
			assertEquals(expected, e.getClass());
			if (message != null) {
				assertEquals(message, e.getMessage());
			}
		}
	}

	private static JavaReflectionElementResolver resolver(DefaultPackageFilter filter) {
		try {
			// The directory of this module's test classes is where fixtures are looked up.
			File testClasses = new File(BindingTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new JavaReflectionElementResolver(BindingTest.class.getClassLoader(), new File[] { testClasses }, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
