package com.thoughtworks.twist.language.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;
import com.thoughtworks.twist.tests.Workbench;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JavaSupportTest {

	/**
	 * LOGIN has no package line, so the class is in the default package until it is prefixed with
	 * "package shop;".
	 */
	private static final String LOGIN = "public class LoginWorkflow {\n\tpublic void logInAs(String name) {\n\t}\n}\n";
	private IProject project;

	@Before
	public void createTheProject() throws Exception {
		// Each test gets a fresh project, and the @After method deletes it.
		project = Workbench.twistProject("java-support");
		Workbench.write(project, "src/LoginWorkflow.java", LOGIN);
	}

	@After
	public void deleteTheProject() throws Exception {
		Workbench.delete(project);
	}

	// J1: Java is the registered language that claims a Java project, with its Java parts
	@Test
	public void javaIsTheLanguageOfAJavaProject() {
		TwistLanguageRegistry registry = new TwistLanguageRegistry();
		assertTrue(registry.getAllLanguagesByName().contains("Java"));
		assertEquals(JavaLanguage.class, registry.languageForProject(project).getClass());
		assertEquals(EclipseJDTElementResolver.class, registry.elementResolverForProject(project).getClass());
		assertEquals(JavaSourceModifierFactory.class, registry.sourceModifierFactoryForProject(project).getClass());
		assertEquals(InitJavaContainer.class, registry.languageMigrations(project).getClass());
		assertTrue(Arrays.toString(JavaCore.create(project).readRawClasspath()),
				Arrays.toString(JavaCore.create(project).readRawClasspath()).contains(JavaClasspathContainerInitializer.JAVA_DEFAULT_PATH.toString()));
	}

	// J3: steps bind to the project's Java classes and methods, and the binding follows a class moved to a package
	@Test
	@SuppressWarnings("rawtypes")
	public void stepsBindToJavaMethodsAndFollowJavaChanges() throws Exception {
		EclipseElementResolver resolver = new TwistLanguageRegistry().elementResolverForProject(project);
		// The arguments are the class name, the method name and the count of parameters (1 for
		// logInAs).
		assertEquals("logInAs", ((IMethod) resolver.resolveMethod("LoginWorkflow", "logInAs", 1)).getElementName());
		assertEquals("LoginWorkflow", ((IType) resolver.resolveClass("LoginWorkflow")).getFullyQualifiedName());

		// The class is moved by deleting it and writing a copy in package shop. The same resolver
		// is then asked again by its simple name.
		project.getFile("src/LoginWorkflow.java").delete(true, null);
		Workbench.write(project, "src/shop/LoginWorkflow.java", "package shop;\n" + LOGIN);
		assertEquals("shop.LoginWorkflow", ((IType) resolver.resolveClass("LoginWorkflow")).getFullyQualifiedName());
	}

	// J4: the Java source modifier writes a new fixture class with a field and a step method, which compiles
	@Test
	public void aNewFixtureIsWrittenAsAJavaClass() throws Exception {
		FixtureSourceModifier<IJavaElement> fixture = TwistCorePlugin.getDefault().sourceModifierFactoryForProject(project).sourceModifier()
				.createFixture("CheckoutWorkflow", "src", "shop");
		fixture.addField("int", "items");
		fixture.createPublicMethod("void", "payNow", "items = 0;");
		fixture.saveFixture();
		Workbench.build(project);
		IFile source = project.getFile("src/shop/CheckoutWorkflow.java");
		String text = Workbench.read(source);
		// The generated method declares "throws Exception" and indents its body by two tabs.
		assertTrue(text, text.startsWith("package shop;") && text.contains("private int items;") && text.contains("public void payNow() throws Exception {\n\t\titems = 0;"));
		for (IMarker problem : source.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
			assertTrue(problem.getAttribute(IMarker.MESSAGE, ""), problem.getAttribute(IMarker.SEVERITY, 0) < IMarker.SEVERITY_ERROR);
	}

	// J5: the Java navigation action of the scenario editor opens a step's method
	@Test
	public void theEditorsJavaNavigationOpensTheStepsMethod() throws Exception {
		IFile scenario = Workbench.write(project, "scenarios/login.scn", "h1. Login\n\nLogin Workflow:\n# log in as \"bob\"\n");
		ITextEditor editor = (ITextEditor) Workbench.open(scenario);
		// Offset 30 is the "o" of "log in as". "h1. Login\n\n" takes 11 chars, "Login Workflow:\n"
		// takes 16 more, and "# " 2 more, so the step starts at 29.
		editor.getSelectionProvider().setSelection(new TextSelection(30, 0));
		editor.getAction("org.eclipse.jdt.ui.edit.text.java.open.editor").run();
		Workbench.spin(300);
		// The navigation ends in the editor of the source file that declares the method, with the
		// method's name selected.
		IEditorPart java = Workbench.page().findEditor(new FileEditorInput(project.getFile("src/LoginWorkflow.java")));
		assertTrue(java instanceof ITextEditor);
		assertEquals("logInAs", ((ITextSelection) ((ITextEditor) java).getSelectionProvider().getSelection()).getText());
	}

	// J6: the Java language makes a new project a Java project with its source and output folders
	@Test
	public void theJavaLanguageMakesTheJavaProject() throws Exception {
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("java-creator");
		plain.create(null);
		plain.open(null);
		try {
			new TwistLanguageRegistry().createProjectForLanguage("java", plain);
			IJavaProject javaProject = JavaCore.create(plain);
			assertTrue(plain.hasNature(JavaCore.NATURE_ID));
			// The new Java project's output folder is bin, and its first raw classpath entry is
			// the src folder.
			assertEquals("/java-creator/bin", javaProject.getOutputLocation().toString());
			assertEquals("/java-creator/src", javaProject.getRawClasspath()[0].getPath().toString());
		} finally {
			plain.delete(true, null);
		}
	}
}
