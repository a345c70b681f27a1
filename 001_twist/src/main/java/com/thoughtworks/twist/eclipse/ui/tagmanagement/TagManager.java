/*
 * Builds and opens an application-modal "Manage Tags" window over a given parent shell for a fixed
 * list of files. Calling show first builds a new shell whose single filling composite hosts a
 * TagPanel wired to those files and the supplied tag source. It then packs the shell, passes the
 * packed width and a height of 500 to ShellConfigurer under this dialog's section key, and opens
 * it. Each call to show replaces the shell field with a freshly created shell.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;
import com.thoughtworks.twist.eclipse.utils.ShellConfigurer;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TagManager {

	/**
	 * Key passed to ShellConfigurer so this dialog's shell settings are handled under one fixed
	 * name.
	 */
	private static final String SECTION_NAME = "TAG_MANAGEMENT_DIALOG";
	private final List<File> files;
	private Shell shell;
	private final Shell parent;

	public TagManager(List<File> files, Shell parent) {
		this.files = files;
		this.parent = parent;
	}

	public void show(TagSource tagSource) {
		// The shell must exist and hold its content before it can be packed and opened.
		initialize(tagSource);
		layoutAndOpen();
	}

	private void layoutAndOpen() {
		// Packing first gives the width taken from getBounds below the content's preferred size.
		shell.pack();
		new ShellConfigurer(shell, SECTION_NAME).configureShell(shell.getBounds().width, 500);
		shell.open();
	}

	private void initialize(TagSource tagSource) {
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(parent, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout(1, false));
		shell.setText("Manage Tags");
		Image image = TwistPlugin.getDefault().getImageRegistry().get("insert_tag_action");
		shell.setImage(image);

		Composite composite = new Composite(shell, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		new TagPanel(composite, files, tagSource);
        TwistHelpSystem.setHelp(shell, "com.thoughtworks.twist.help.dialog_manage_tags");
	}
}
