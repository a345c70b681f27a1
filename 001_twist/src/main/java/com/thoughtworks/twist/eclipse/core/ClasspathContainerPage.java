/*
 * Wizard page that adds the Twist core library container. It shows a single instruction label,
 * ignores any entry passed in for editing, and returns a container entry for the core library
 * path. Its title image comes from the plugin's image registry under the twist_large key, so the
 * plugin default instance must exist when the page is constructed.
 */
package com.thoughtworks.twist.eclipse.core;

import com.thoughtworks.twist.eclipse.core.project.TwistCoreClasspathInitializer;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ClasspathContainerPage extends WizardPage implements
		IClasspathContainerPage {

	public ClasspathContainerPage() {
		super("Twist Core Library", "Configure Twist Classpath",
				ImageDescriptor.createFromImage(TwistCorePlugin.getDefault()
						.getTwistImageRegistry().get("twist_large")));
	}

	public boolean finish() {
		return true;
	}

	public IClasspathEntry getSelection() {
		return JavaCore
				.newContainerEntry(TwistCoreClasspathInitializer.TWIST_CORE_LIBRARY_PATH);
	}

	/**
	 * Editing an existing entry changes nothing, because getSelection always returns the fixed
	 * path.
	 */
	public void setSelection(IClasspathEntry containerEntry) {
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		Label l1 = new Label(composite, SWT.NONE);
		l1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		l1.setText("Click Finish to add Twist Core Libraies to classpath.");
	}

}
