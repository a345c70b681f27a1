/*
 * Base wizard page whose Next and Finish state comes from a shared mediator, not from the page
 * itself. The constructor registers the page with that mediator. createControl builds a one-column
 * container and lets subclasses fill it.
 */
package com.thoughtworks.twist.eclipse.core.table.wizards.common;

import com.thoughtworks.twist.eclipse.core.ScenariosModel;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractTableWizardPage extends WizardPage
{
	protected CanFinishProvider canFinishProvider;
	protected final ScenariosModel model;

	public AbstractTableWizardPage(ScenariosModel model, String pageTitle, String pageDescription, Mediator mediator)
	{
		super(pageTitle);

		this.model = model;
		canFinishProvider = mediator;
		mediator.register(this);
		setTitle(pageTitle);
		setDescription(pageDescription);		
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, true));

		createUIContents(composite);

		setControl(composite);
		// isPageComplete is overridden to ask the mediator, so the result it returns does not come
		// from the flag set here.
		setPageComplete(false);
	}
	
	@Override
	public boolean canFlipToNextPage(){
		return canFinishProvider.canFinish();
	}
	
	@Override
	public boolean isPageComplete(){
		return canFinishProvider.canFinish();
	}

	@Override
	public Image getImage()
	{
		return TwistCorePlugin.getDefault().getTwistImageRegistry().get("table_wizard_icon");
	}
	

	abstract protected void createUIContents(Composite parent);

	/**
	 * Makes the container query button state again, which calls canFlipToNextPage and
	 * isPageComplete on the pages.
	 */
	public void notifyUpdatePageState() {
		this.getWizard().getContainer().updateButtons();
	}
}
