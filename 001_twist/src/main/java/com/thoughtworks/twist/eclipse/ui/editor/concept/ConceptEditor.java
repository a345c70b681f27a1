/*
 * Provides an Eclipse text editor for concept files, built on a ScenarioSourceViewer, with a name
 * widget above the text and refactoring, formatting and navigation actions bound to workbench
 * command ids. Control starts in createPartControl, which checks project migration and the license
 * and then calls createEditor. The superclass call inside createEditor triggers
 * createSourceViewer, which parses the file and pushes the resulting Scenario to every registered
 * ScenarioChangedListener. doSetInput and refresh keep those listeners in step with the current
 * Scenario, and doSave refuses to write text that the ConceptParser rejects. paintReport and
 * clearInlineReport draw and remove per-step execution status through the viewer's paint listener,
 * and dispose releases the font, frame, part listener and registered Disposables.
 */
package com.thoughtworks.twist.eclipse.ui.editor.concept;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ExtractedListItem;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.parser.ConceptParser;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.core.utils.StringTransformation;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.Disposable;
import com.thoughtworks.twist.eclipse.core.ElementResolverProvider;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.editor.Editor;
import com.thoughtworks.twist.eclipse.core.editor.EditorInteractionListener;
import com.thoughtworks.twist.eclipse.core.editor.ExtractedConceptUIProvider;
import com.thoughtworks.twist.eclipse.core.editor.ScenarioSourceViewer;
import com.thoughtworks.twist.eclipse.core.editor.action.CommentListItemAction;
import com.thoughtworks.twist.eclipse.core.editor.action.EditorActionFactory;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.ScenarioPaintListener;
import com.thoughtworks.twist.eclipse.core.editor.problems.ParameterMatchingStrategy;
import com.thoughtworks.twist.eclipse.core.editor.problems.WrappedEclipseValidationModel;
import com.thoughtworks.twist.eclipse.core.language.LanguageActionFactory;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.core.widgets.EditorWidgetArea;
import com.thoughtworks.twist.eclipse.core.widgets.ScenarioNameWidget;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.editor.EditorInteractionAdapter;
import com.thoughtworks.twist.eclipse.ui.editor.LineStatusProvider;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioChangedListener;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioEditorDocumentProvider;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioSourceViewerConfiguration;
import com.thoughtworks.twist.eclipse.ui.editor.actions.BoldAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ConceptReferenceAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ExtractConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.FindLanguageReferencesAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.H1Action;
import com.thoughtworks.twist.eclipse.ui.editor.actions.InlineConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.ItalicAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.MoveLineAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.PushToImplementationRefactoringAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.RefactorConceptAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.RephraseAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.StepsToExtract;
import com.thoughtworks.twist.eclipse.ui.editor.actions.TwistMoveLineEndAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.TwistSelectionLineEndAction;
import com.thoughtworks.twist.eclipse.ui.editor.actions.WorkflowStepRephraseAction;
import com.thoughtworks.twist.eclipse.ui.editors.Messages;
import com.thoughtworks.twist.eclipse.ui.license.TwistLicenseSupport;
import com.thoughtworks.twist.eclipse.ui.migration.ProjectAutoMigrator;
import com.thoughtworks.twist.eclipse.ui.smartassist.SmartContentAssistant;
import com.thoughtworks.twist.eclipse.ui.util.TwistErrorDialog;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/**
 * Besides being a TextEditor, this class serves as the Editor that actions and widgets call back
 * into, and as the ElementResolverProvider for its project. Most of its public methods reach the
 * document through getSourceViewer, so they only work after createPartControl has built the
 * viewer.
 */
public class ConceptEditor extends TextEditor implements IActionFilter, Editor, ElementResolverProvider {
    /**
     * Set as the context menu id in initializeEditor.
     */
    public static final String ID = "#scenarioEditorNew";
    private VerifyListener autoEditVerifyListener;
    /**
     * Filled by addDisposable and released in order at the start of dispose, before the widgets
     * they may refer to are torn down.
     */
    private final List<Disposable> disposables = new ArrayList<Disposable>();
    private ContextMenuCursorPositioningListener listener;
    private Font editorFont;
    private Composite frame;
    /**
     * Every entry receives the Scenario and its display name each time
     * notifyChildrenHavingScenarioReference runs; createEditor adds the name widget here.
     */
    private final List<ScenarioChangedListener> childrenHavingScenarioReference = new ArrayList<ScenarioChangedListener>();
    private EditorWidgetArea widgetContainer;
    private IPartListener2 partListener;
    /**
     * Caches one adapter per interaction listener, so a later removeInteractionListener removes
     * the same MouseListener instance that addInteractionListener attached; lookups depend on the
     * listener's equals and hashCode.
     */
    private Map<EditorInteractionListener, MouseListener> mouseListeners = new HashMap<EditorInteractionListener, MouseListener>();

    public IRegion getLineAt(int offset) throws BadLocationException {
        return getSourceViewer().getDocument().getLineInformationOfOffset(offset);
    }

    /**
     * Reads the text at offset and length, runs it through the transformer and writes the result
     * back only when it differs. When the transformer returns equal text, neither the document nor
     * the selection is touched. A bad range is reported to the user as an error status instead of
     * being thrown.
     */
    public void updateDocument(int offset, int length, StringTransformation transformer) {
        try {
            IDocument master = getSourceViewer().getDocument();
            String selectedString = master.get(offset, length);
            String replaceText = transformer.transform(selectedString);
            if (selectedString.equals(replaceText))
                return;

            updateDocument(offset, length, replaceText);
        } catch (BadLocationException e) {
            TwistCorePlugin.show(IStatus.ERROR, e, "Unable to perform requested action. Try closing the editor and opening again.");
        }
    }

    /**
     * Replaces the range and then selects exactly the inserted text. For example, replacing 3
     * characters at offset 10 with "**abc**" leaves the selection at offset 10 with length 7. A
     * bad range propagates as BadLocationException.
     */
    public void updateDocument(int offset, int length, String replaceText)
            throws BadLocationException {
        IDocument master = getSourceViewer().getDocument();
        master.replace(offset, length, replaceText);
        selectAndReveal(offset, replaceText.length());
    }

    /**
     * The anonymous subclass supplies no annotation painter, so this decoration support does not
     * paint annotations in the text.
     */
    protected SourceViewerDecorationSupport getSourceViewerDecorationSupport(ISourceViewer viewer) {
        return new SourceViewerDecorationSupport(viewer, this.fOverviewRuler, fAnnotationAccess, null) {
            protected AnnotationPainter createAnnotationPainter() {
                return null;
            }
        };
    }

    /**
     * When the project's migration check fails, only a warning is shown and no controls are built,
     * which leaves frame and partListener null; dispose checks both for that case. The frame
     * starts disabled and is enabled only by the callback that runs when the license check passes.
     */
    public void createPartControl(Composite parent) {
        if (!isMigratedToLatest()) {
            addMigrationMessage(parent);
            return;
        }
        this.frame = new Composite(parent, 8);
        frame.setEnabled(false);
        TwistLicenseSupport.executeIfLicenseValid(new Runnable() {
            public void run() {
                frame.setEnabled(true);
            }
        });
        frame.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A single column with no margins or spacing stacks the widget area directly above the
        // text editor container.
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        frame.setLayout(layout);
        createEditor(frame);
        // Registered with the page so the presentation is redrawn whenever this editor is brought
        // to the top; dispose removes it again.
        this.partListener = new RefreshOnFocus();
        getEditorSite().getPage().addPartListener(partListener);
    }

    /**
     * Builds a two-paragraph warning that names the project and tells the user how to migrate it.
     * The warning is both logged and shown.
     */
    private void addMigrationMessage(Composite parent) {
        String message = new StringBuilder()
                .append("Project is not in sync with current Twist version: '")
                .append(getProject().getName())
                .append("'")
                .append("\n")
                .append("\n")
                .append("Select the project in Scenario view and choose 'Migrate to current version' from the Context Menu")
                .toString();
        StatusManager.getManager().handle(new Status(IStatus.WARNING, TwistCorePlugin.getDefault().getBundle().getSymbolicName(), message), StatusManager.LOG | StatusManager.SHOW);
    }

    /**
     * The boolean from migrateProject decides whether the editor is built at all.
     */
    private boolean isMigratedToLatest() {
        return ProjectAutoMigrator.getDefault().migrateProject(getProject());
    }

    private ScenarioNameWidget createScenarioNameWidget(EditorWidgetArea widgetContainer) {
        ScenarioNameWidget scenarioNameWidget = new ScenarioNameWidget(widgetContainer, SWT.NONE);
        scenarioNameWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        return scenarioNameWidget;
    }

    /**
     * The order of steps matters here. The widget area is created in the frame first so that it
     * sits above the text. The name widget is registered as a listener before
     * super.createPartControl, because that call reaches createSourceViewer, which sends the first
     * Scenario to the listeners; registering afterwards would miss that first notification.
     */
    private void createEditor(Composite parent) {
        widgetContainer = new EditorWidgetArea(frame, SWT.NONE);
        ScenarioNameWidget scenarioNameWidget = createScenarioNameWidget(widgetContainer);
        childrenHavingScenarioReference.add(scenarioNameWidget);
        Composite superEditorContainer = new Composite(parent, 8);
        superEditorContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        superEditorContainer.setLayout(new FillLayout());
        superEditorContainer.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        super.createPartControl(superEditorContainer);
        ScenarioSourceViewer viewer = (ScenarioSourceViewer) getSourceViewer();
        StyledText styledText = viewer.getTextWidget();
        // The viewer's document adapter is added as a verify listener on the text widget, so it
        // sees every edit before the widget applies it.
        autoEditVerifyListener = viewer.getDocumentAdapter();
        styledText.addVerifyListener(autoEditVerifyListener);
        // The carbon platform gets 12-point Verdana and every other platform gets 11-point. The
        // font belongs to this editor and is disposed in dispose.
        if (SWT.getPlatform().equals("carbon")) {
            editorFont = new Font(parent.getDisplay(), "Verdana", 12, SWT.NORMAL);
        } else {
            editorFont = new Font(parent.getDisplay(), "Verdana", 11, SWT.NORMAL);
        }
        styledText.setFont(editorFont);
        listener = new ContextMenuCursorPositioningListener(styledText);
        styledText.addMouseListener(listener);
        __doStyledTextHacks(styledText);
        IPreferenceStore store = getPreferenceStore();
        // Setting the current-line color to the widget background makes the current-line highlight
        // match the background.
        PreferenceConverter.setValue(store, "currentLineColor", styledText.getBackground().getRGB());
    }

    private void __doStyledTextHacks(StyledText styledText) {
        __styledTextMarginHack(styledText);
    }

    @Override
    protected CompositeRuler createCompositeRuler() {
        // addDecorator does nothing, so no columns can be added to this composite ruler.
        return new CompositeRuler() {
            public void addDecorator(int index, IVerticalRulerColumn rulerColumn) {
            }
        };
    }

    /**
     * Calls StyledText's setMargins (left, top, right, bottom) through reflection to give 30-pixel
     * left and right margins and no top or bottom margin. Any reflection failure is rethrown as a
     * RuntimeException, which aborts editor creation.
     */
    private void __styledTextMarginHack(StyledText styledText) {
        try {
            Method method = StyledText.class.getDeclaredMethod("setMargins", new Class[]{int.class, int.class, int.class, int.class});
            method.setAccessible(true);
            method.invoke(styledText, new Object[]{30, 0, 30, 0});
        } catch (Exception e) {
            throw new RuntimeException("Setting margins on Styled text does not work!");
        }

    }

    /**
     * Each step is guarded so that dispose also works after a createPartControl that stopped at
     * the migration warning. The superclass dispose runs last, after this editor's own resources
     * are released.
     */
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        if (getTextViewer() != null && getTextViewer().getTextWidget() != null && !getTextViewer().getTextWidget().isDisposed()) {
            getTextViewer().getTextWidget().removeMouseListener(listener);
        }
        if (editorFont != null && !editorFont.isDisposed()) {
            editorFont.dispose();
        }
        if (this.frame != null) {
            this.frame.dispose();
        }
        if (this.partListener != null) {
            getEditorSite().getPage().removePartListener(partListener);
        }
        super.dispose();
    }

    public IFile getFile() {
        // Returns the input adapted to IFile, which is null for inputs that cannot adapt.
        return getEditorInput().getAdapter(IFile.class);
    }

    public ScenarioSourceViewer getTextViewer() {
        return (ScenarioSourceViewer) getSourceViewer();
    }

    public EclipseElementResolver getElementResolver() {
        return TwistCorePlugin.getDefault().elementResolverForProject(getProject());
    }

    /**
     * showSelection scrolls the caret into view after moving it.
     */
    public void setCaretPosition(int position) {
        getSourceViewer().getTextWidget().setCaretOffset(position);
        getSourceViewer().getTextWidget().showSelection();
    }

    /**
     * Reports no match for every attribute, so action filters that test this editor never pass.
     */
    public boolean testAttribute(Object target, String name, String value) {
        return false;
    }


    @SuppressWarnings("deprecation")
    protected void createActions() {
        // The superclass actions must exist first, because MoveLineUp and MoveLineDown are fetched
        // below and wrapped.
        super.createActions();

        Action a = new ContentAssistAction(Messages.getBundle(), "ContentAssistProposal.", this);
        String id = "org.eclipse.ui.edit.text.contentAssist.proposals";
        a.setActionDefinitionId(id);
        setAction("ContentAssistProposal", EditorActionFactory.enableWhenEditorIsActive(this, a));
        markAsStateDependentAction("ContentAssistProposal", true);

        IProject project = getProject();
        // The action factory is chosen by the project's runtime language. The navigation,
        // find-references, rename and workflow rephrase actions come from it.
        LanguageActionFactory factory = new TwistLanguageRegistry().actionFactoryForProject(project, TwistCorePlugin.getDefault().runtimeLanguageFor(project));

        Action action = factory.navigationAction();
        setAction(action.getActionDefinitionId(), action);

        // Registered under the JDT references command id so that the Java search keybinding runs
        // the Twist reference search in this editor.
        FindLanguageReferencesAction findReferencesAction = factory.languageReferencesAction(Messages.getBundle(), "FindReferences.", this);
        findReferencesAction.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace");
        findReferencesAction.setActiveEditor(null, this);
        setAction("org.eclipse.jdt.ui.edit.text.java.search.references.in.workspace", findReferencesAction);

        a = new ConceptReferenceAction(this);

        a.setText("Find Concept References");

        // The concept reference search is stored under the FindUnimplementedStepUsageAction key.
        setAction("com.thoughtworks.twist.eclipse.core.editor.refactoring.FindUnimplementedStepUsageAction",
                EditorActionFactory.enableWhenEditorIsActive(this, a));
        a = factory.renameFixtureAction(Messages.getBundle(),
                "RenameRefactoring.", this);
        a.setText("Rename");

        setAction("RenameRefactoring", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new CommentListItemAction(this);
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.core.ToggleExecution");
        setAction("com.thoughtworks.twist.eclipse.core.ToggleExecution", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new RephraseAction(factory, this);
        setAction("ChangeSignatureRefactoring", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new PushToImplementationRefactoringAction(Messages.getBundle(), "ExtractConceptRefactoring.", this, this);
        a.setActionDefinitionId("org.eclipse.jdt.ui.edit.text.java.extract.method");
        setAction("com.thoughtworks.twist.eclipse.refactor.extract", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new ExtractConceptAction(Messages.getBundle(), "ExtractConcept.", this, this, TwistCorePlugin.getDefault().runtimeLanguageFor(getProject()));
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.refactor.extractConcept");
        setAction("com.thoughtworks.twist.eclipse.refactor.extractConcept", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new InlineConceptAction(Messages.getBundle(), "Inline Concept", this, this, TwistCorePlugin.getDefault().runtimeLanguageFor(getProject()));
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept");
        setAction("com.thoughtworks.twist.eclipse.ui.editor.refactor.inlineConcept", EditorActionFactory.enableWhenEditorIsActive(this, a));

        Action workflowStepRephraseAction = factory.workflowStepRephraseAction(Messages.getBundle(),
                "ChangeSignatureRefactoring.", this);
        // The factory's workflow rephrase action is cast to WorkflowStepRephraseAction, so a
        // factory that returns another Action type fails here with a ClassCastException.
        a = new RefactorConceptAction(this, TwistCorePlugin.getDefault().runtimeLanguageFor(getProject()), (WorkflowStepRephraseAction) workflowStepRephraseAction, Messages.getBundle());
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.editor.refactorConcept");
        setAction("com.thoughtworks.twist.eclipse.ui.editor.refactorConcept", EditorActionFactory.enableWhenEditorIsActive(this, a));


        a = new BoldAction(this);
        addImageToAction(a, TwistPlugin.getDefault().getTwistImageRegistry().get("bold"));
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.boldAction");
        setAction("com.thoughtworks.twist.eclipse.ui.boldAction", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new ItalicAction(this);
        addImageToAction(a, TwistPlugin.getDefault().getTwistImageRegistry().get("italic"));
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.italicAction");
        setAction("com.thoughtworks.twist.eclipse.ui.italicAction", EditorActionFactory.enableWhenEditorIsActive(this, a));

        a = new H1Action(this);
        addImageToAction(a, TwistPlugin.getDefault().getTwistImageRegistry().get("heading"));
        a.setActionDefinitionId("com.thoughtworks.twist.eclipse.ui.headingAction");
        setAction("com.thoughtworks.twist.eclipse.ui.headingAction", EditorActionFactory.enableWhenEditorIsActive(this, a));

        // The default move-line actions are passed into MoveLineAction, which builds their
        // replacements, and those replacements are stored under the same keys.
        IAction moveUp = getAction("MoveLineUp");
        a = MoveLineAction.getMoveUpAction(this, moveUp);
        setAction("MoveLineUp", EditorActionFactory.enableWhenEditorIsActive(this, a));

        IAction moveDown = getAction("MoveLineDown");
        a = MoveLineAction.getMoveDownAction(this, moveDown);
        setAction("MoveLineDown", EditorActionFactory.enableWhenEditorIsActive(this, a));

        // The two line-end actions are registered without the enableWhenEditorIsActive wrapper
        // that every other added action gets.
        a = new TwistMoveLineEndAction(this);
        a.setActionDefinitionId("org.eclipse.ui.edit.text.goto.lineEnd");
        setAction("org.eclipse.ui.edit.text.goto.lineEnd", a);

        a = new TwistSelectionLineEndAction(this);
        a.setActionDefinitionId("org.eclipse.ui.edit.text.select.lineEnd");
        setAction("org.eclipse.ui.edit.text.select.lineEnd", a);

    }

    private void addImageToAction(IAction action, Image image) {
        action.setImageDescriptor(ImageDescriptor.createFromImage(image));
    }

    @Override
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        // The annotation access and overview ruler are assigned to the inherited fields here
        // because the decoration support built below reads those fields.
        fAnnotationAccess = getAnnotationAccess();
        fOverviewRuler = createOverviewRuler(getSharedColors());
        IFile file = getFile();

        ScenarioSourceViewerConfiguration configuration = new ScenarioSourceViewerConfiguration(getProject(), file, this) {
            public IContentAssistant getContentAssistant(ISourceViewer viewer) {
                return super.getContentAssistant(viewer);
            }
        };

        setSourceViewerConfiguration(configuration);
        ValidationModel eclipsVvalidationModel = TwistCorePlugin.getDefault().validationModel(getProject());
        new WrappedEclipseValidationModel(eclipsVvalidationModel, ParameterMatchingStrategy.CONCEPT_STRATEGY);
        // SWT.WRAP is added to the requested styles, so long lines wrap instead of scrolling
        // horizontally.
        ScenarioSourceViewer viewer = new ScenarioSourceViewer(parent, ruler, styles | SWT.WRAP, this, TwistCorePlugin.getDefault().getTwistImageRegistry(), TwistCorePlugin.getDefault().getColorRegistry());
        viewer.initialize(getProject());
        getSourceViewerDecorationSupport(viewer);
        SmartContentAssistant.createSmartContentAssistant(configuration, viewer, getProject());
        // The listeners get a Scenario parsed from the file on disk, because the viewer built here
        // has no document yet.
        notifyChildrenHavingScenarioReference(getEditorInput().getName(), scenarioFrom(getEditorInput()));
        return viewer;
    }

    /**
     * Only FileEditorInput is accepted; the scenario is parsed from the file's local path together
     * with a provider for extracted concepts in the same project. Any other input type causes an
     * IllegalStateException.
     */
    private Scenario scenarioFrom(IEditorInput editorInput) {
        if (editorInput instanceof FileEditorInput)
            return new ScenarioParser().parse(((FileEditorInput) editorInput).getFile().getLocation().toFile(),
                    new ExtractedConceptUIProvider(((FileEditorInput) editorInput).getFile().getProject()));
        throw new IllegalStateException("Invalid editor input for scenario editor");
    }

    /**
     * When the viewer already exists, the input is being swapped on an open editor, so the viewer
     * is unconfigured and then configured again for the new file's project. The listeners are
     * notified after super.doSetInput so that they get the viewer's Scenario for the new document.
     * On the first call the viewer does not exist yet, so the Scenario is parsed from the file and
     * sent before the superclass loads the input.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
        ScenarioSourceViewer textViewer = getTextViewer();
        if (textViewer != null) {
            textViewer.resetDamageRepairer();
            textViewer.unconfigure();
            super.doSetInput(input);
            ScenarioSourceViewerConfiguration configuration = new ScenarioSourceViewerConfiguration(asProject(input),
                    asFile(input), this);
            textViewer.configure(configuration);
            textViewer.refreshPresentation();
            notifyChildrenHavingScenarioReference(input.getName(), getScenario());
        } else {
            notifyChildrenHavingScenarioReference(input.getName(), scenarioFrom(input));
            super.doSetInput(input);
        }
    }

    /**
     * The display name is the input name with a trailing ".cpt" trimmed and then humanized; the
     * same name and Scenario go to every listener.
     */
    public void notifyChildrenHavingScenarioReference(String scenarioName, Scenario scenario) {
        for (ScenarioChangedListener hasScenarioReference : childrenHavingScenarioReference) {
            hasScenarioReference.scenarioChanged(scenario, StringUtils.humanize(StringUtils.trimEnd(scenarioName, ".cpt")));
        }
    }

    private IProject asProject(IEditorInput input) {
        return asFile(input).getProject();
    }

    private IFile asFile(IEditorInput input) {
        return input.getAdapter(IFile.class);
    }

    @SuppressWarnings("unchecked")
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        menu.removeAll();
        new PopulateConceptEditorContextMenu(this).populate(menu, (TextSelection) getSelectionProvider().getSelection(), this.scenario(getSourceViewer()));
    }

    protected void initializeEditor() {
        super.initializeEditor();
        setEditorContextMenuId(ID);
        // Activates the key bindings that plugin.xml gives the scenario and concept editors.
        setKeyBindingScopes(new String[] { "com.thoughtworks.twist.ui.scenarioEditorScope" });
        setDocumentProvider(new ScenarioEditorDocumentProvider());
    }

    /**
     * Keeps contributions based on the editor input out of this editor's context menu.
     */
    protected boolean isEditorInputIncludedInContextMenu() {
        return false;
    }

    public IProject getProject() {
        return Resources.getProject(this);
    }

    private Scenario scenario(ISourceViewer viewer) {
        return ((ScenarioSourceViewer) viewer).getScenario();
    }

    public Scenario getScenario() {
        return this.scenario(getTextViewer());
    }

    public void addDisposable(Disposable toBeDisposed) {
        this.disposables.add(toBeDisposed);
    }

    /**
     * Handles right-clicks so that the context menu acts where the user clicked. A non-empty
     * selection is kept only when the click lands inside it.
     */
    private final static class ContextMenuCursorPositioningListener implements MouseListener {
        private final StyledText styledText;

        private ContextMenuCursorPositioningListener(StyledText styledText) {
            this.styledText = styledText;
        }

        public void mouseDoubleClick(MouseEvent e) {
            // nothing
        }

        public void mouseDown(MouseEvent e) {
            // nothing
        }

        /**
         * In SWT, button 3 is the right button. With a selection from 5 to 12, a click at offset 8
         * keeps the selection, while a click at 20 moves the caret to 20. getOffsetAtLocation
         * throws IllegalArgumentException when the point is over no character, such as past the
         * end of a line, and that case is handled separately.
         */
        public void mouseUp(MouseEvent e) {
            if (e.button == 3) {
                try {
                    Point selection = styledText.getSelection();
                    int offset = styledText.getOffsetAtLocation(new Point(e.x, e.y));
                    if ((selection.y - selection.x) == 0 || offset < selection.x || offset > selection.y) {
                        styledText.setCaretOffset(offset);
                    }
                } catch (IllegalArgumentException e1) {
                    handleCursorPositioningOutsideStyledTextBoundary(e);
                }
            }

        }

        /**
         * Puts the caret at the end of the clicked line, which is the start of the next line minus
         * the widget's line delimiter. With lines "abc" and "de" and a one-character delimiter, a
         * click to the right of "abc" gives 4 - 1 = 3. On the last line the caret goes to the end
         * of the text.
         */
        private void handleCursorPositioningOutsideStyledTextBoundary(MouseEvent e) {
            int currentLine = styledText.getLineIndex(e.y);
            if (isNotLastLine(currentLine)) {
                styledText.setCaretOffset(styledText.getOffsetAtLine(currentLine + 1) - styledText.getLineDelimiter().length());
            } else
                styledText.setCaretOffset(styledText.getCharCount());
        }

        /**
         * The last line is the line holding the final offset, getCharCount.
         */
        private boolean isNotLastLine(int currentLine) {
            if (currentLine < styledText.getLineAtOffset(styledText.getCharCount())) return true;
            return false;
        }
    }

    /**
     * Of all the part events, only partBroughtToTop does anything, and only when the part is this
     * editor, in which case it redraws the viewer's presentation.
     */
    private final class RefreshOnFocus implements IPartListener2 {

        public void partActivated(IWorkbenchPartReference partRef) {
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            if (partRef.getPart(false) == ConceptEditor.this) {
                ScenarioSourceViewer viewer = (ScenarioSourceViewer) getSourceViewer();
                viewer.refreshPresentation();
            }
        }

        public void partClosed(IWorkbenchPartReference partRef) {
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
        }

        public void partHidden(IWorkbenchPartReference partRef) {
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
        }

        public void partOpened(IWorkbenchPartReference partRef) {
        }

        public void partVisible(IWorkbenchPartReference partRef) {
        }
    }

    public Object getAdapter(Class adapter) {
        // Hiding the delete-line target disables its keybinding in this editor
        if ("org.eclipse.ui.texteditor.IDeleteLineTarget".equals(adapter.getName())) {
            return null;
        }
        // Gives the workbench help system the editor_scenario context. The NONE change mask means
        // the context does not change with the selection.
        if (IContextProvider.class.equals(adapter)) {
            return new IContextProvider() {
                public IContext getContext(Object target) {
                    return HelpSystem.getContext("com.thoughtworks.twist.help.editor_scenario");
                }

                public int getContextChangeMask() {
                    return NONE;
                }

                public String getSearchExpression(Object target) {
                    return null;
                }
            };
        }
        return super.getAdapter(adapter);
    }

    /**
     * Restores a saved selection only when both the offset and the length keys are present and the
     * viewer exists. An offset past the end of the marked-up text is clamped. For example, a saved
     * offset of 500 with length 20 on a 320-character text becomes the empty selection at 320.
     */
    protected void doRestoreState(IMemento memento) {
        Integer offset = memento.getInteger("selectionOffset");
        if (offset == null) return;
        Integer length = memento.getInteger("selectionLength");
        if (length == null) return;
        if (getSourceViewer() == null) {
            TwistCorePlugin.log(IStatus.ERROR, new StringBuilder("Unable to restore Scenario '").append(getFile().getName()).append("'").toString(), null);
            return;
        }
        int scenarioLength = getScenario().markedupText().length();
        if (offset > scenarioLength) {
            offset = scenarioLength;
            length = 0;
        }
        doSetSelection(new TextSelection(offset, length));
    }

    /**
     * Refreshes the editor for the file first, so that the listeners receive the viewer's Scenario
     * as it is after that refresh.
     */
    public void refresh() {
        Resources.refreshEditor(getFile());
        notifyChildrenHavingScenarioReference(getEditorInput().getName(), getScenario());
    }

    public IDocument getDocument() {
        return getTextViewer().getDocument();
    }

    /**
     * refresh runs even when doSave refuses to save an invalid concept.
     */
    public void saveAndRefresh() {
        doSave(new NullProgressMonitor());
        refresh();
    }

    /**
     * The marked-up text is checked with the ConceptParser before saving. An invalid concept opens
     * the error dialog asynchronously, marks the progress monitor as cancelled when there is one,
     * and skips the superclass save, so the editor stays dirty.
     */
    public void doSave(IProgressMonitor progressMonitor) {
        String conceptText = "";
        conceptText = this.getScenario().markedupText();
        ConceptParser parser = ConceptParser.ConceptParserFactory.getConceptParser(conceptText);
        if (!parser.isValid()) {
            showInvalidConceptDialog("A concept can have only one workfow and cannot contain any tables");
            if (progressMonitor != null)
                progressMonitor.setCanceled(true);
            return;
        }
        super.doSave(progressMonitor);
    }

    public ScenarioSourceViewer getScenarioSourceViewer() {
        return (ScenarioSourceViewer) super.getSourceViewer();
    }

    public void dataTableCreated() {
        refresh();
    }

    public String scenarioPath() {
        return FileUtils.asFile(getFile()).getAbsolutePath();
    }

    public void disableAutoEdit() {
        getTextViewer().disableAutoEdit();
    }

    public void enableAutoEdit() {
        getTextViewer().enableAutoEdit();
    }

    public void addInteractionListener(EditorInteractionListener listener) {
        getTextViewer().getTextWidget().addMouseListener(asMouseListener(listener));
    }

    public void removeInteractionListener(EditorInteractionListener listener) {
        MouseListener mouseListener = asMouseListener(listener);
        if (mouseListener != null)
            getTextViewer().getTextWidget().removeMouseListener(mouseListener);
    }

    /**
     * Creates the EditorInteractionAdapter for a listener on first use and then returns the cached
     * instance, so repeated calls for one listener give the same MouseListener.
     */
    public MouseListener asMouseListener(EditorInteractionListener listener) {
        if (this.mouseListeners.get(listener) == null)
            this.mouseListeners.put(listener, new EditorInteractionAdapter(listener, this.getScenarioSourceViewer().getTextWidget()));
        return this.mouseListeners.get(listener);
    }

    public int getCaretPosition() {
        return getTextViewer().getTextWidget().getCaretOffset();
    }

    public boolean isEditEnabled() {
        return getTextViewer().isEditEnabled();
    }

    public void paintReport(LineStatusProvider statusProvider, ExtractedListItem extractedListItem) {
        getTextViewer().getExecutionBroadcaster().notifyExecutionStarted();
        getScenario().selectDataTableRow(-1, extractedListItem.parameterLookup());
        ScenarioPaintListener paintListener = getTextViewer().getScenarioPaintListener();
        paintListener.reset();
        List<? extends ListItem> extractedSteps = extractedListItem.extractedSteps();
        int FIXTURE_LINE = getOffsetLineFromConcept();
        for (int line = 0; line < extractedSteps.size(); line++) {
        	int actualLineInExtractedConcept = line + FIXTURE_LINE; 
            statusProvider.updatePaintListener(paintListener, actualLineInExtractedConcept, extractedSteps.get(line), line);
        }
        getTextViewer().refreshPresentation();
    }

    /**
     * Parses the concept file from disk, so the line numbers follow the saved content of the file.
     */
    private int getOffsetLineFromConcept() {
		File conceptFile = FileUtils.asFile(getFile());
		ConceptParser conceptParser = ConceptParser.ConceptParserFactory.getConceptParserFor(conceptFile);
		return conceptParser.getLineNumberOfWorkflow();
	}

	/**
	 * Queues refresh on the current thread's display, so it runs after the event now being
	 * handled.
	 */
	public void asyncRefresh() {
        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                ConceptEditor.this.refresh();
            }});
    }

    /**
     * The dialog opens later on the default display's UI thread, so the caller returns before the
     * user sees it.
     */
    public void showInvalidConceptDialog(final String errorMessage) {
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            public void run() {
                new TwistErrorDialog(display.getActiveShell(), "Error", errorMessage, "Concept can have only one workflow and no tables").open();
            }
        });
    }

    public void refreshTextArea() {
       throw new UnsupportedOperationException("Not yet implemented");
    }

    public StepsToExtract getSteps() {
        // Gathers every ListItem line of the current Scenario into the steps offered for
        // extraction.
        List<ListItem> listItems = getScenario().collectLines(ListItem.class);
        return new StepsToExtract(listItems);
    }

    /**
     * Resets the paint listener that paintReport fills and redraws the presentation, which removes
     * the inline report.
     */
    public void clearInlineReport() {
        ScenarioSourceViewer viewer = getTextViewer();
        viewer.getScenarioPaintListener().reset();
        viewer.refreshPresentation();
    }

	/**
	 * Concepts have no context widgets, so every call throws.
	 */
	public void highlightPrecondition(Precondition context, Color negativeOutcomeColor) {
		throw new RuntimeException("Context widgets not valid for concepts");
	}
    
}
