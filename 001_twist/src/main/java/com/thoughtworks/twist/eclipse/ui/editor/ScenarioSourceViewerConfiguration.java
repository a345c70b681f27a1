/*
 * Configures the scenario text editor by supplying each JFace viewer service from the project and
 * editor passed in. Content assist, quick assist and hyperlink detection each ask TwistCorePlugin
 * for the project's runtime language at the moment they are built. Automatic editing is turned
 * into a no-op, and highlighting is done by one ScenarioDamagerRepairer that the editor takes
 * ownership of. Several methods cast the viewer to ScenarioSourceViewer, so they need that viewer
 * type.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.assist.ListItemCache;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioDamagerRepairer;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.ui.editor.quickassist.ScenarioQuickAssistAssistant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class ScenarioSourceViewerConfiguration extends SourceViewerConfiguration {

    /**
     * Leaves every document command unchanged, so typing never triggers automatic indentation or
     * other edits.
     */
    private static final IAutoEditStrategy NULL_AUTO_INDENT_STRATEGY = new IAutoEditStrategy() {
        public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
        }
    };
    private final IFile file;
	/**
	 * Read by the completion listener below at the start of each assist session.
	 */
	final IProject project;
	private final Editor editor;

    public ScenarioSourceViewerConfiguration(IProject project, IFile file, Editor scenarioEditor) {
    	this.project = project;
        this.file = file;
		editor = scenarioEditor;
    }

    @Override
    public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
        // The same no-op strategy is returned for every content type.
        return new IAutoEditStrategy[] { NULL_AUTO_INDENT_STRATEGY };
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer viewer) {
        ContentAssistant assistant = new ContentAssistant() {
			@Override
        	protected Point restoreCompletionProposalPopupSize() {
		        StyledText widget = editor.getTextViewer().getTextWidget();
        		Rectangle r = widget.getDisplay().getPrimaryMonitor().getBounds();
		        int width = (int) (r.width * 0.6);
		        int height = (int) (r.height * 0.4);
        		return new Point(width, height);
        	}        
        };
        assistant.addCompletionListener(new ICompletionListener() {
			public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
				// nothing here
			}
			public void assistSessionStarted(ContentAssistEvent event) {
				// Marks this project as current in ListItemCache each time a session begins, so
				// proposals come from the right project when several are open.
				ListItemCache.setCurrent(project.getName());
			}
			public void assistSessionEnded(ContentAssistEvent event) {
			}
		});
        assistant.enableAutoActivation(true);
        // Opens the popup even when there are no proposals.
        assistant.setShowEmptyList(true);
        // Only the default content type gets a processor, so this editor uses just the one
        // partition.
        assistant.setContentAssistProcessor(getContentAssistProcessor(), IDocument.DEFAULT_CONTENT_TYPE);
        assistant.setInformationControlCreator(getInformationControlCreator(viewer));
        assistant.enableColoredLabels(true);
        return assistant;
    }

	public ScenarioContentAssistProcessor getContentAssistProcessor() {
		// Creates a new processor on every call, using the project's runtime language as it is at
		// that moment.
		return new ScenarioContentAssistProcessor(project, TwistCorePlugin.getDefault().runtimeLanguageFor(project), editor);
	}

    @SuppressWarnings("unchecked")
	@Override
    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
        // With no viewer there is nothing to attach to, so null means no detectors.
        if (sourceViewer == null) {
            return null;
        }

        // Starts from the superclass detectors and appends the scenario detector last, so the
        // built-in links stay available.
        List<IHyperlinkDetector> detectors = new ArrayList<IHyperlinkDetector>(Arrays
                .asList(super.getHyperlinkDetectors(sourceViewer)));
        RuntimeLanguage<?> runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(project);
        ScenarioHyperlinkDetector hyperlinkDetector = new ScenarioHyperlinkDetector(editor, runtime);
        detectors.add(hyperlinkDetector);
        return detectors.toArray(new IHyperlinkDetector[detectors.size()]);
    }

	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				// HTMLTextPresenter lets hover and proposal detail text be shown as formatted
				// HTML.
				DefaultInformationControl defaultInformationControl = new DefaultInformationControl(parent, new HTMLTextPresenter(true));
				return defaultInformationControl;
			}
		};
	}

	@Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        // One object acts as both damager and repairer for the default content type.
        ScenarioDamagerRepairer repairer = new ScenarioDamagerRepairer(scenarioSourceViewer(sourceViewer));
        reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        // Handed to the editor so it is disposed along with the editor. Each call to this method
        // registers another repairer.
        editor.addDisposable(repairer);

        return reconciler;
    }

    private ScenarioSourceViewer scenarioSourceViewer(ISourceViewer sourceViewer) {
        return (ScenarioSourceViewer) sourceViewer;
    }

	@Override
	public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer viewer) {
		// The viewer cast fails if the viewer is not a ScenarioSourceViewer.
		return new ScenarioQuickAssistAssistant(project, file, (ScenarioSourceViewer) viewer, TwistCorePlugin.getDefault().runtimeLanguageFor(project));
	}

}
