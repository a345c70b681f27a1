/*
 * Quick-assist proposal, shown as 'Create in other fixture', that lets the user put the step
 * method for a list item into a fixture of their choice. apply asks for the fixture name through
 * AllFixtureDialog. If the runtime already implements that fixture, the method is created straight
 * away; otherwise the fixture class is created first and method creation is chained to it. The
 * proposal changes no selection and offers no extra information or context.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.Fixture;
import com.thoughtworks.twist.core.execution.DefaultFixtures;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.CreateClassForListProposal;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ChooseOtherFixtureProposal implements ICompletionProposal {

    private final SimpleListItem listItem;
    private final IProject project;
    private final Presentation refreshPresentation;
    private final List<String> fixtures;
    private final List<String> fixtureClasses = new ArrayList<String>();
    private RuntimeLanguage runtime;

    ChooseOtherFixtureProposal(SimpleListItem listItem, List<String> fixtures, RuntimeLanguage runtime,
            IProject project, Presentation refreshPresentation) {
        this.listItem = listItem;
        this.fixtures = fixtures;
        this.runtime = runtime;
        this.project = project;
        this.refreshPresentation = refreshPresentation;
    }

    public void apply(final IDocument document) {
         String fixtureName = new AllFixtureDialog(Display.getDefault().getActiveShell(), fixtures,
                runtime.language()).getFixture();

        // Cancel leaves the dialog's name empty, and then nothing is created.
        if (fixtureName == "")
            return;
        
        // Implementation is checked against the same runtime whose language the method proposal
        // uses.
        if (fixtureIsImplemented(fixtureName)) {
            new CreateMethodForListItemProposal(listItem, fixtureName, runtime.language(), project, refreshPresentation).apply(document);
        }
        else {
            createFixtureAndMethod(document, fixtureName);
        }
    }

    private void createFixtureAndMethod(final IDocument document,
            final String fixtureName) {
        final CreateClassForListProposal createClassForListProposal = new CreateClassForListProposal(fixtureName,
                project, runtime, refreshPresentation);
        
        // Method creation sits in the monitor's done callback, so it runs when class creation
        // reports completion through this monitor, not when apply returns.
        createClassForListProposal.setProgressMonitor(new NullProgressMonitor() {
            @Override
            public void done() {
                new CreateMethodForListItemProposal(listItem, fixtureName, runtime.language(), project, refreshPresentation).apply(document);
            }
        });
        
        createClassForListProposal.apply(document);
    }

    private boolean fixtureIsImplemented(String fixtureName) {
        return DefaultFixtures.isImplemented(new Fixture(fixtureName), runtime);
    }

    /**
     * Null tells the editor there is no new selection to apply after the proposal runs.
     */
    public Point getSelection(IDocument document) {
        return null;
    }

    public String getAdditionalProposalInfo() {
        return null;
    }

    public String getDisplayString() {
        return "Create in other fixture";
    }

    public Image getImage() {
        // The icon comes from the plugin's image registry under the 'create_workflow_step' key.
        return TwistPlugin.getDefault().getImageRegistry().get("create_workflow_step");
    }

    public IContextInformation getContextInformation() {
        return null;
    }
}
