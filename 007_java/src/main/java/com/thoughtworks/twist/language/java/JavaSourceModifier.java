/*
 * Creates, formats and deletes Java fixture classes inside one Java project. A single element
 * resolver is set up on the project at construction. It finds existing classes and is handed to
 * every JavaFixtureModifier returned. createFixture reuses a class when the resolver finds one by
 * name, and otherwise writes a new, formatted compilation unit. delete removes either a type's
 * whole file or a single member.
 */
package com.thoughtworks.twist.language.java;

import com.thoughtworks.twist.core.exception.ElementResolutionException;
import com.thoughtworks.twist.language.core.FixtureSourceModifier;
import com.thoughtworks.twist.language.core.ISourceModifier;
import com.thoughtworks.twist.recorder.core.DefaultMultilineScriptGenerationStrategy;
import com.thoughtworks.twist.recorder.core.ReplaceParametersWithFieldReferencesStrategy;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.text.edits.TextEdit;

public class JavaSourceModifier implements ISourceModifier<IJavaElement> {
	/**
	 * Line separator of the running platform. It is used both in generated class text and as the
	 * formatter's line delimiter, so new files get local line endings.
	 */
	public static String EOL = System.getProperty("line.separator");
	final EclipseJDTElementResolver resolver;
	private final IJavaProject project;
	public JavaSourceModifier(IJavaProject project) {
		this.project = project;

		resolver = new EclipseJDTElementResolver();
		// The resolver is bound to the underlying workspace project before resolveFixture or
		// createFixture does any lookup.
		resolver.init(project.getProject());
	}

	public FixtureSourceModifier<IJavaElement> createFixture(String className, String sourceFolderPath, String packageName) {
		try {
			return resolveFixture(className);
		} catch (ElementResolutionException e) {
			try {
				IPackageFragmentRoot packageFragmentRoot = project.getPackageFragmentRoot(project.getProject().getFolder(sourceFolderPath));
				
				// The source folder is never created here; if it is missing, the call ends with a
				// RuntimeException.
				if (!packageFragmentRoot.exists()){
					throw new RuntimeException("Source container location '" + packageFragmentRoot.getPath().toPortableString() + "' does not exist. Please create it first");
				}
				
				IPackageFragment packageFragment = packageFragmentRoot.getPackageFragment(packageName);
				if (!packageFragment.exists()) {
					packageFragmentRoot.createPackageFragment(packageFragment.getElementName(), true, new NullProgressMonitor());
				}
				// StringUtils.isEmpty treats null and "" alike, so both give a class in the
				// default package with no package line. Example: "Login" in "app.steps" gives
				// "package app.steps;", "public class Login{", a blank line and "}", each followed
				// by EOL, before formatting.
				String packageLine = StringUtils.isEmpty(packageName) ? "" : "package " + packageName + ";" + EOL;
				String text = packageLine + "public class " + className +"{" + EOL + EOL + "}" + EOL;
				text = formatContents(text);
				// force is false, so an existing Login.java makes this throw JavaModelException,
				// which is rethrown below as a RuntimeException. The first type of the new unit is
				// the class just written.
				IType fixtureClass = packageFragment.createCompilationUnit(className + ".java", text, false, null).getTypes()[0];
				return new JavaFixtureModifier(fixtureClass, resolver);
			} catch (JavaModelException e1) {
				throw new RuntimeException(e1);
			}
		}
	}
	
	public String formatContents(String contents) {
		try {
			Document doc = new Document();
			doc.set(contents);
			CodeFormatter formatter = ToolFactory.createCodeFormatter(null, ToolFactory.M_FORMAT_NEW);
			// K_UNKNOWN lets the formatter work out what kind of source the text is. The whole
			// string is formatted starting at indentation level 0.
			TextEdit format = formatter.format(CodeFormatter.K_UNKNOWN, contents, 0, contents.length(), 0, EOL);
			// A null edit means the formatter could not handle the text, so the document keeps the
			// input as it was.
			if (format != null) {
				format.apply(doc);
			}
			return doc.get();
		} catch (BadLocationException e) {
			return contents;
		}
	}
	
	public void delete(IJavaElement element) {
		try {
			// Null, missing or read-only elements, and anything that is not an IMember, are
			// ignored without error.
			if (element != null && element.exists() && !element.isReadOnly()){
				if (element instanceof IMember) {
					IJavaElement primaryElement = ((IMember)element).getCompilationUnit().getPrimaryElement();
					// When the member's parent is the primary compilation unit, the member is a
					// top-level type, so its whole .java resource is deleted with force. Nested
					// types, methods and fields are removed from their unit instead.
					if (primaryElement.equals(element.getParent())){
						try {
							element.getResource().delete(true, new NullProgressMonitor());
						} catch (CoreException e) {
							throw new RuntimeException("Error deleting class" + element.getElementName(), e);
						}
					}else {
						((IMember)element).delete(true, null);
					}
				}
			}
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		}
	}
	public DefaultMultilineScriptGenerationStrategy recordingScriptGenerationStrategy(){
		return new ReplaceParametersWithFieldReferencesStrategy();
	}

	public FixtureSourceModifier<IJavaElement> resolveFixture(String className)  {
		// resolveClass throws ElementResolutionException when no class matches, and createFixture
		// relies on that to decide to create one.
		return new JavaFixtureModifier(resolver.resolveClass(className), resolver);
	}
}
