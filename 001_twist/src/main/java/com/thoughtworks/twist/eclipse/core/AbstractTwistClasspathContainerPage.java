/*
 * Base wizard page for a versioned classpath container. It shows a label and a read-only combo
 * that holds only the subclass's default version. getSelection always returns a container entry
 * for defaultContainerPath, regardless of the combo, and finish always accepts. setSelection must
 * run before createControl for an edited entry's version to be read.
 */
package com.thoughtworks.twist.eclipse.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

abstract public class AbstractTwistClasspathContainerPage extends WizardPage implements
		IClasspathContainerPage {

	/**
	 * Created in createControl; null until the control exists.
	 */
	protected Combo versionNumber;
	/**
	 * Entry given by setSelection, read by createControl to take the version from the path.
	 */
	protected IClasspathEntry containerEntry;

	public AbstractTwistClasspathContainerPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public boolean finish() {
		return true;
	}

	public IClasspathEntry getSelection() {
		return JavaCore.newContainerEntry(defaultContainerPath());
	}

	/**
	 * Path of the container entry returned by getSelection.
	 */
	protected abstract IPath defaultContainerPath();

	public void setSelection(IClasspathEntry containerEntry) {
		this.containerEntry = containerEntry;
	}

	public void createControl(Composite parent) {
		String version = defaultVersion();
		// When editing an existing entry, the version comes from path segment 1; a path without one
		// keeps the default version.
		if (containerEntry != null && containerEntry.getPath().segmentCount() > 1) {
			IPath path = containerEntry.getPath();
			version = path.segment(1);
		}
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));

		Label l1 = new Label(composite, SWT.NONE);
		l1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		l1.setText(labelText());

		Composite inner = new Composite(composite, SWT.NONE);
		inner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		inner.setLayout(new GridLayout(1, false));
		// Label with no text, which only adds vertical space before the version label.
		l1 = new Label(inner, SWT.NONE);
		l1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		l1 = new Label(inner, SWT.NONE);
		l1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		l1.setText(versionLabel());

		this.versionNumber = new Combo(inner, SWT.READ_ONLY);
		this.versionNumber.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		// The only item is the default version, even when the edited entry names another version.
		this.versionNumber.setItems(new String[] { defaultVersion() });
		// A string's indexOf itself is 0, so this selects the first and only item.
		this.versionNumber.select(version.indexOf(version));
		setControl(composite);
	}

	protected abstract String labelText();

	protected abstract String versionLabel();

	protected abstract String defaultVersion();

}
