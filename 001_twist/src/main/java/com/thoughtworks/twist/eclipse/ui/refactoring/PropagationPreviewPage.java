/*
 * A wizard page listing the occurrences where the new concept will be propagated, drawn by
 * ConceptPropagationPreview from the shared ExtractConceptModel. Extraction follows this page's
 * visibility: createControl turns it off, and setVisible turns it on only while the page is shown.
 * Each time the page is shown or hidden, setVisible resets the preview to the model's current
 * concept name.
 */
package com.thoughtworks.twist.eclipse.ui.refactoring;

import com.thoughtworks.twist.eclipse.core.editor.refactoring.ConceptPropagationPreview;
import com.thoughtworks.twist.eclipse.ui.help.TwistHelpSystem;
import com.thoughtworks.twist.eclipse.ui.util.EclipseUtil;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PropagationPreviewPage extends WizardPage  {

	private ExtractConceptModel model;
	private static final String PAGE_NAME = "Extract Concept Propagation";
	private static final String PREVIEW_TITLE = "Propagation preview";
	private static final String PREVIEW_HEADING = "Occurrences in Scenarios where the Concept will be propagated";
	
	private ConceptPropagationPreview preview;
	
	public PropagationPreviewPage(ExtractConceptModel model) {
		super(PAGE_NAME);
		this.model = model;
	}
	
	@Override
	public void createControl(Composite parent) {
	    Composite composite = new Composite(parent, SWT.NONE);
	    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    // A single column, so the preview fills the page's width.
	    composite.setLayout(new GridLayout(1, false));
	    
	    setTitle(PREVIEW_TITLE);
	    setMessage(PREVIEW_HEADING);
	
	    preview = new ConceptPropagationPreview(composite, model);
		preview.renderPage();
	    
	    // Nothing on this page has to be filled in, so it is complete as soon as it is built.
	    setPageComplete(true);
	    setControl(composite);
	    
	    // Kept off until setVisible(true), so building the page alone never allows extraction.
	    model.disableExtract();
	    
	    hookHelpSystem();
	}
	   
	private void hookHelpSystem() {
		TwistHelpSystem.setHelp(getControl(),"com.thoughtworks.twist.help.wizard_extract_concept");
	}
	 
	@Override
	public IWizardPage getPreviousPage() {
		// Going back hides this page, and setVisible turns extraction off so the concept is not
		// extracted from an earlier page.
	    return super.getPreviousPage();
	}

	@Override
	public void performHelp() {
		EclipseUtil.performHelp("com.thoughtworks.twist.help.wizard_extract_concept");
	}
	
	@Override
	public void setVisible(boolean visible) {
		// preview is created in createControl, so setVisible must not run before it.
		preview.reset(model.getConceptName());
		// The reset comes before the page is shown, so the preview reflects the name given on the
		// earlier page.
		super.setVisible(visible);
		if (visible) 
			model.enableExtract();
		else
			model.disableExtract();
	}
}
