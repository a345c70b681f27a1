/*
 * Opens the JDT New Class wizard, filled in with a fixed type name, a given page title and the
 * project's src folder as source root, then returns the type the wizard page created. The package
 * starts as the default package under src. The source folder and the package stay editable, while
 * the type name and the enclosing-type option do not.
 */
package com.thoughtworks.twist.eclipse.core.code.generation;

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

    public CreateTypeWithWizard(String name, IProject project, String wizardPageTitle, boolean shouldOpenType) {
        this.name = name;
        this.project = project;
		this.pageTitle = wizardPageTitle;
		this.shouldOpenType = shouldOpenType;
    }

    public IJavaElement create() {
    	OpenNewClassWizardAction action = new OpenNewClassWizardAction();
    	action.setOpenEditorOnFinish(shouldOpenType);
    	NewClassWizardPage page = new NewClassWizardPage();
		configureWizardPage(page);
		action.setConfiguredWizardPage(page);
        // run shows the wizard as a modal dialog, so the created type is only read after the user
        // has finished or cancelled it.
        action.run();
        return page.getCreatedType();
    }

    private void configureWizardPage(NewClassWizardPage page) {
    	fillInWizardPageName(page);
	}

	private void fillInWizardPageName(NewTypeWizardPage page) {
		// false makes the type name read-only on the page.
		page.setTypeName(name, false);
		page.setTitle(pageTitle);
        IJavaProject javaProject = JavaCore.create(project);
        IPackageFragmentRoot root = javaProject.getPackageFragmentRoot(project
                .getFolder("src"));
		page.setPackageFragmentRoot(root, true);
        initPackageField(page, javaProject, root);
        
        /* Restrict selection to package and source folders only */ 
        page.setEnclosingTypeSelection(false, false);
	}

    /**
     * An empty package name resolves to the src folder itself, that is, the default package. If
     * the Java model has no such fragment, one is created without force.
     */
    private void initPackageField(NewTypeWizardPage page, IJavaProject project, IPackageFragmentRoot root) {
        IPackageFragment packageFragment;
        try {
            packageFragment = project.findPackageFragment(packagePath(
                    project, ""));
            if (packageFragment == null) {
                packageFragment = root.createPackageFragment("", false, null);
            }
            page.setPackageFragment(packageFragment, true);
        } catch (JavaModelException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Dots become slashes under src, so package a.b in project /Demo gives /Demo/src/a/b.
     */
    private IPath packagePath(IJavaProject project, String packageName) {
        String packageAsPath = packageName.replaceAll("\\.", "/");
        return getSourcePath(project).append(packageAsPath);
    }

    private IPath getSourcePath(IJavaProject project) {
        return project.getPath().append("src");
    }
}
