/*
 * Opens the JDT "New Class" wizard with its page filled in beforehand: the requested type name, a
 * custom title, the project's "src" folder as source root, the default package and no enclosing
 * type. create runs the wizard and returns whatever type the page reports as created. A
 * constructor flag, true by default, decides whether that type opens in an editor.
 */
package com.thoughtworks.twist.language.java.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.actions.OpenNewClassWizardAction;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;

public class CreateTypeWithWizard {

	private String name;
	private IProject project;
	private String pageTitle;
	private final boolean shouldOpenType;

	public CreateTypeWithWizard(String name, IProject project, String wizardPageTitle) {
		// Defaults to opening the created type in an editor.
		this(name, project, wizardPageTitle, true);
	}

	public CreateTypeWithWizard(String name, IProject project, String wizardPageTitle, boolean shouldOpenType) {
		this.name = name;
		this.project = project;
		pageTitle = wizardPageTitle;
		this.shouldOpenType = shouldOpenType;
	}

	public IJavaElement create() {
		OpenNewClassWizardAction newClassWizardAction = new OpenNewClassWizardAction();
		newClassWizardAction.setOpenEditorOnFinish(this.shouldOpenType);
		NewClassWizardPage page = new NewClassWizardPage();
		configureWizardPage(page);
		newClassWizardAction.setConfiguredWizardPage(page);
		newClassWizardAction.run();
		return page.getCreatedType();
	}

	private void configureWizardPage(NewClassWizardPage page) {
		fillInWizardPageName(page);
	}

	private void fillInWizardPageName(NewTypeWizardPage page) {
		// false leaves the name field editable in the wizard.
		page.setTypeName(name, false);
		page.setTitle(pageTitle);
		IJavaProject project2 = JavaCore.create(project);
		// The source folder is always the project's top-level "src" folder, whatever the project's
		// build path declares.
		IPackageFragmentRoot packageFragmentRoot = project2.getPackageFragmentRoot(project.getFolder("src"));
		page.setPackageFragmentRoot(packageFragmentRoot, true);
		initPackageField(page, project2, packageFragmentRoot);
		page.setEnclosingTypeSelection(false, false);

	}

	private void initPackageField(NewTypeWizardPage page, IJavaProject javaProject, IPackageFragmentRoot packageFragmentRoot) {
		try {
			// packagePath with "" gives the src folder path itself, which is the default package.
			// If the model has no fragment there, an empty one is created without force.
			IPackageFragment createPackageFragment = javaProject.findPackageFragment(packagePath(javaProject, ""));
			if (createPackageFragment == null) {
				createPackageFragment = packageFragmentRoot.createPackageFragment("", false, null);
			}
			page.setPackageFragment(createPackageFragment, true);
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		}
	}

	private IPath packagePath(IJavaProject project, String packageName) {
		String packageAsPath = packageName.replaceAll("\\.", "/");
		// Example: "a.b" becomes "a/b", giving the project path plus "src/a/b"; the empty name
		// adds no segment.
		return getSourcePath(project).append(packageAsPath);
	}

	private IPath getSourcePath(IJavaProject project) {
		IPath projectPath = project.getPath();
		IPath src = projectPath.append("src");
		return src;
	}
}
