/*
 * Lays out the tag-management content in a two-column grid: a scenarios list, an add/remove tags
 * panel and a buttons panel, all built for the same files. One ScenarioTagsModifier over those
 * files is handed to the add/remove panel and also registered as a listener on the buttons,
 * together with this panel. For this panel, ok and cancel both just close the shell that contains
 * the parent composite.
 */
package com.thoughtworks.twist.eclipse.ui.tagmanagement;

import com.thoughtworks.twist.eclipse.core.tagmanagement.OkCancelListener;
import com.thoughtworks.twist.eclipse.core.tagmanagement.ScenarioTagsModifier;
import com.thoughtworks.twist.eclipse.core.views.TagSource;
import com.thoughtworks.twist.eclipse.core.views.TagsInScenariosSource;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

class TagPanel implements OkCancelListener {
	private Composite composite;
	private final Composite parent;
	private final List<File> files;

	TagPanel(Composite parent, List<File> files, TagSource tagSource) {
		this.parent = parent;
		this.files = files;
		// The constructor builds every widget at once, so creating the object is enough to
		// populate the parent.
		createAllPanels(tagSource);
	}

	private void createAllPanels(TagSource tagSource) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		new ScenariosListComposite(composite, files);
		// The same modifier instance is shared by the add/remove panel and the buttons panel
		// listeners.
		ScenarioTagsModifier tagsModifier = new ScenarioTagsModifier(files);
		new AddRemoveTagsPanel(composite, tagsModifier, tagSource, new TagsInScenariosSource(files));
		ButtonsPanel buttonsPanel = new ButtonsPanel(composite);
		buttonsPanel.addSelectionListener(this);
		buttonsPanel.addSelectionListener(tagsModifier);
	}

	public void cancel() {
		closeShell();
	}

	public void ok() {
		closeShell();
	}

	/**
	 * Closing the parent's shell disposes the whole window, for example the Manage Tags shell made
	 * by TagManager.
	 */
	private void closeShell() {
		parent.getShell().close();
	}
}
