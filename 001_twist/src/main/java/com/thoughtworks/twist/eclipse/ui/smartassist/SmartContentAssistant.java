/*
 * Builds a content assistant for the scenario editor and installs it on the viewer. Creation goes
 * through the static factory, which passes the configuration's processor to the private
 * constructor. The constructor loads a dictionary from the platform extension registry and then
 * configures and installs the assistant. A key listener on the viewer's text widget switches that
 * shared processor to the smart strategy on Ctrl+Alt+Space and opens the popup. A completion
 * listener marks the project as current in ListItemCache each time a session starts, and the popup
 * size is computed from the primary monitor.
 */
package com.thoughtworks.twist.eclipse.ui.smartassist;

import com.thoughtworks.twist.core.ISmartAssistDictionary;
import com.thoughtworks.twist.core.assist.ListItemCache;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioContentAssistProcessor;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioSourceViewerConfiguration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class SmartContentAssistant extends ContentAssistant {

    protected static final String SMART_ASSIST_EXTN_POINT_ID = "com.thoughtworks.twist.core.smartAssist";
    private final ScenarioSourceViewer viewer;
    private final ScenarioContentAssistProcessor processor;

    /**
     * Stays null when no contribution yields an ISmartAssistDictionary, and in that case the smart
     * strategy is given null.
     */
    private ISmartAssistDictionary dictionary;

    /**
     * Constructing the assistant is enough to attach it, because the constructor installs it on
     * the viewer.
     */
    public static void createSmartContentAssistant(final ScenarioSourceViewerConfiguration configuration, final ScenarioSourceViewer viewer, final IProject project) {
        try {
            SmartContentAssistant smartContentAssistant = new SmartContentAssistant(viewer, configuration.getContentAssistProcessor());
            smartContentAssistant.addCompletionListener(new ICompletionListener() {
                public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
                }

                public void assistSessionStarted(ContentAssistEvent event) {
                    // Runs at the start of every assist session, so ListItemCache is set to this
                    // editor's project each time the proposal popup opens.
                    ListItemCache.setCurrent(project.getName());
                }

                public void assistSessionEnded(ContentAssistEvent event) {

                }
            });

        } catch (CoreException e) {
            // A CoreException from instantiating an extension class is rethrown unchecked, so the
            // caller of the factory need not declare it.
            throw new RuntimeException(e);
        }
    }

    private SmartContentAssistant(ScenarioSourceViewer viewer, ScenarioContentAssistProcessor contentAssistProcessor) throws CoreException {
        this.viewer = viewer;
        this.processor = contentAssistProcessor;
        // Every contribution to the extension point is instantiated through its "class" attribute.
        // Objects that are not an ISmartAssistDictionary are ignored, and when several match, the
        // last one in registry order wins.
        IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(SMART_ASSIST_EXTN_POINT_ID);
        for (IConfigurationElement e : config) {
            Object smartAssistDictionary = e.createExecutableExtension("class");
            if (smartAssistDictionary instanceof ISmartAssistDictionary) {
                dictionary = (ISmartAssistDictionary) smartAssistDictionary;
            }
        }
        // Must run after viewer and processor are assigned, since initialize registers the
        // processor and installs on the viewer.
        initialize();
    }

    private void initialize() {
        // Enable auto assist
        enableAutoActivation(true);
        setRepeatedInvocationMode(true);
        setStatusLineVisible(true);

        // The popup opens even when there are no proposals, instead of closing silently.
        setShowEmptyList(true);
        enableColoredLabels(true);
        // Set assist processor
        setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
        // Installed only after the processor is registered, so the assistant is complete when it
        // attaches to the viewer.
        install(viewer);

        // Ctrl+Alt+Space switches to smart assist and opens the proposals
        viewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener() {

            public void verifyKey(VerifyEvent e) {
                // 32 is the space key; both modifiers must be held together.
                if (e.keyCode == 32) {
                    if ((e.stateMask & SWT.ALT) != 0 && (e.stateMask & SWT.CTRL) != 0) {
                        // The strategy is set on the shared processor before the popup opens, so
                        // this request is served by smart assist with the loaded dictionary.
                        processor.setContentAssistStrategy(new SmartContentAssistStrategy(dictionary));
                        showPossibleCompletions();
                        // Setting doit to false keeps the space from being typed into the
                        // document.
                        e.doit = false;
                    }
                }
            }
        });

    }

    /**
     * Replaces any remembered popup size with 60% of the primary monitor's width and 40% of its
     * height, truncated to int. A 1920x1080 monitor gives 1152x432. The primary monitor is used
     * even when the editor sits on another one.
     */
    protected Point restoreCompletionProposalPopupSize() {
        StyledText widget = viewer.getTextWidget();
        Rectangle monitorBounds = widget.getDisplay().getPrimaryMonitor().getBounds();
        int width = (int) (monitorBounds.width * 0.6);
        int height = (int) (monitorBounds.height * 0.4);
        return new Point(width, height);
    }

}
