/*
 * Wraps a JFace SourceViewer so a scenario document is shown through a project-specific slave
 * document manager, a custom document adapter and a damager-repairer. Creating the document
 * adapter also wires up the execution broadcaster and bulk-change handler, and creating a non-null
 * slave document builds the tables model. initialize supplies the runtime and validation model,
 * either before the adapter exists or by pushing them into it afterwards. Full repaints bracket a
 * whole-document change between complete and incremental presentation modes on the
 * damager-repairer. Copy, cut and paste are routed through the scenario model and then refresh the
 * editor's file.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.TableModel;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.validation.ValidationModel;
import com.thoughtworks.twist.eclipse.core.AbstractImageRegistry;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistColorRegistry;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.EditorExecutionBroadcaster;
import com.thoughtworks.twist.eclipse.core.editor.inlinereport.ScenarioPaintListener;
import com.thoughtworks.twist.eclipse.core.editor.styling.ScenarioStyleModel;
import com.thoughtworks.twist.eclipse.core.editor.table.EclipseTablesModel;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.utils.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ISlaveDocumentManager;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.editors.text.TextEditor;

public class ScenarioSourceViewer extends SourceViewer implements ITextViewerExtension5, Presentation {
	private ScenarioDocumentAdapter scenarioDocumentAdapter;
	private Editor editor;
	private RuntimeLanguage runtime;
	private ScenarioDamagerRepairer damagerRepairer;
	private DocumentBulkChangeHandler bulkChangeHandler;
	private ScenarioPaintListener paintListener;
	private EclipseTablesModel eclipseTablesModel;
	/**
	 * Created once in the constructor; registered on the document adapter in createDocumentAdapter
	 * and removed again in handleDispose.
	 */
	private final EditorExecutionBroadcaster executionBroadcaster;
	private ValidationModel validationModel;
	
	/**
	 * The paint listener is attached to the text widget here and detached only through
	 * handleDispose.
	 */
	public ScenarioSourceViewer(Composite parent, IVerticalRuler ruler, int styles, Editor editor, AbstractImageRegistry imageRegistry, TwistColorRegistry colorRegistry) {
		super(parent, ruler, styles);
		this.editor = editor;
		executionBroadcaster = new EditorExecutionBroadcaster(this.editor);
		paintListener = new ScenarioPaintListener(this, imageRegistry, colorRegistry);
		getTextWidget().addPaintObjectListener(paintListener);
	}
	
	/**
	 * Uses whatever runtime and validation model are set at this moment, which may still be null
	 * if initialize has not run; initialize later passes them to the adapter.
	 */
	protected IDocumentAdapter createDocumentAdapter() {
		scenarioDocumentAdapter = new ScenarioDocumentAdapter(getSlaveDocumentManager(), editor, runtime, validationModel);
		scenarioDocumentAdapter.addTextChangeListener(executionBroadcaster);
		bulkChangeHandler = new DocumentBulkChangeHandler(scenarioDocumentAdapter, editor, getDocument());
		return scenarioDocumentAdapter;
	}
	
	protected ISlaveDocumentManager createSlaveDocumentManager() {
		return new ScenarioSlaveDocumentManager(editor.getProject());
	}
	
	/**
	 * A null master is treated as a dispose request: the manager is still asked for a slave, but
	 * the tables model is not rebuilt.
	 */
	protected IDocument createSlaveDocument (IDocument master) {
		IDocument slaveDocument = getSlaveDocumentManager().createSlaveDocument (master);
		if (isNotDisposeRequest(master))
			initializeEclipseTablesModel();
		return slaveDocument;
	}
	
	private boolean isNotDisposeRequest(IDocument master) {
		if(master != null)
			return true;
		else
			return false;
	}
	
	/**
	 * After registering as a table listener, forceNotify makes the table model report its current
	 * tables so the new model starts populated.
	 */
	void initializeEclipseTablesModel() {
		eclipseTablesModel = new EclipseTablesModel(new TwistLanguageRegistry(), TwistCorePlugin.getDefault().getFontRegistry(), getProject(), this, runtime);
		getTableModel().addTableModelListener(eclipseTablesModel);
		getTableModel().forceNotify();
	}
	
	/**
	 * The requested model range is ignored: a non-null document is always shown in full (offset 0
	 * to its length), and a null document clears the viewer with an empty range and skips the
	 * refresh.
	 */
	public void setDocument(IDocument document, IAnnotationModel annotationModel, int modelRangeOffset, int modelRangeLength) {
		if (document == null) {
			super.setDocument(document, annotationModel, 0, 0);
			return; 
		}
		super.setDocument(document, annotationModel, 0, document.getLength());
		refreshPresentation();
	}
	
	/**
	 * Reports success without adjusting any visible range.
	 */
	public boolean exposeModelRange(IRegion modelRange) {
		return true;
	}

	public IRegion[] getCoveredModelRanges(IRegion modelRange) {
		return null;
	}
	
	public Scenario getScenario() {
		return scenarioSlaveManager().scenario();
	}

	private ScenarioSlaveDocumentManager scenarioSlaveManager() {
		return (ScenarioSlaveDocumentManager) getSlaveDocumentManager();
	}

	private TableModel getTableModel() {
		return scenarioSlaveManager().tableModel();
	}

	public ScenarioDocumentAdapter getDocumentAdapter() {
		return scenarioDocumentAdapter;
	}
	
	private void refreshMarkers() {
		getDocumentAdapter().refreshMarkers();
	}
	
	/**
	 * Switches the information mapping to default mode only while the base class applies the
	 * presentation, then puts it back in normal mode.
	 */
	public void changeTextPresentation(TextPresentation presentation, boolean controlRedraw) {
		((ScenarioDocumentInformationMapping)fInformationMapping).toDefaultMode();
		super.changeTextPresentation(presentation, controlRedraw);
		((ScenarioDocumentInformationMapping)fInformationMapping).toNormalMode();
	}
	
	/**
	 * Queued with asyncExec so it can be called from any thread; markers and the text area are
	 * refreshed later on the UI thread, in that order.
	 */
	public void refreshPresentation() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				refreshMarkers();
				refreshTextArea();
			}
		});
	}

	/**
	 * Any failure in the reflective call is ignored, leaving the renderer as it was.
	 */
	private void resetRenderer() {
		try {
			invokeSetContent(getTextWidget(), styledTextField("renderer"), styledTextField("content"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Calls the StyledText renderer's non-public setContent with the widget's own current content,
	 * so the renderer re-reads that content.
	 */
	private void invokeSetContent(StyledText styledText, Field renderer, Field content) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Method setContentMethod = renderer.getType().getDeclaredMethod("setContent", StyledTextContent.class);
		setContentMethod.setAccessible(true);
		setContentMethod.invoke(renderer.get(styledText), content.get(styledText));
	}

	private Field styledTextField(String fieldName) throws NoSuchFieldException {
		Field field = StyledText.class.getDeclaredField(fieldName); 
		field.setAccessible(true);
		return field;
	}
	
	/**
	 * Assumes a document is set and has at least one slave document; the first one is used.
	 */
	public IDocument getSlaveDocument() {
		return scenarioSlaveManager().getSlaveDocuments(getDocument())[0];
	}

	private void removePaintListener() {
		if ((paintListener != null) && (getTextWidget() != null) && (!getTextWidget().isDisposed())) {
			getTextWidget().removePaintObjectListener(paintListener);
		}
	}

	/**
	 * Must be called before refreshTextArea, runRefreshingWholeScenario, resetDamageRepairer or
	 * the line style methods, which all use this field without a null check.
	 */
	public void setDamager(ScenarioDamagerRepairer damagerRepairer) {
		this.damagerRepairer = damagerRepairer;
	}
	
	/**
	 * Each part is checked because the tables model, bulk handler and adapter are created lazily
	 * and may not exist yet; the tables model is also nulled so a second call does nothing for it.
	 */
	public void handleDispose() {
		if (eclipseTablesModel != null) {
			eclipseTablesModel.dispose();	
			eclipseTablesModel = null;
		}
		if(bulkChangeHandler != null)
			bulkChangeHandler.dispose();
		if(scenarioDocumentAdapter != null)
			scenarioDocumentAdapter.removeTextChangeListener(executionBroadcaster);
		removePaintListener();
	}

	public void resetDamageRepairer() {
		damagerRepairer.reset();
	}

	public EclipseTablesModel getEclipseTablesModel() {
		return eclipseTablesModel;
	}

	public EditorExecutionBroadcaster getExecutionBroadcaster() {
		return executionBroadcaster;
	}

	public ScenarioPaintListener getScenarioPaintListener() {
		return paintListener;
	}
	
	/**
	 * COPY and CUT take their text from the scenario model instead of the base viewer, and CUT and
	 * PASTE refresh the editor's file after the document changes.
	 */
	public void doOperation(int operation) {
		if (operation == COPY){
			copySelection();
			return;
		}
		else if (operation == CUT){
			copySelection();
			removeSelectedText();
			Resources.refreshEditor(editor.getFile());
			return;
		}
		else if (operation == PASTE){
		    super.doOperation(operation);
		    Resources.refreshEditor(editor.getFile());
		    return;
		}

		super.doOperation(operation);
	}

	private void removeSelectedText() {
		try {
			// getSelectedRange gives offset in x and length in y, so a selection at offset 10 with
			// length 5 replaces characters 10 to 14 with nothing.
			getDocument().replace(getSelectedRange().x, getSelectedRange().y, "");
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	private void copySelection() {
		// The widget selection holds start and end offsets in x and y, and the scenario builds the
		// copied text from that range.
		Point visualSelection = getTextWidget().getSelection();
		String selectedText = getScenario().copySelection(visualSelection.x, visualSelection.y);
		Clipboard clipboard = new Clipboard(Display.getDefault());
		clipboard.setContents(new String[]{selectedText}, new Transfer[]{TextTransfer.getInstance()});
		// The clipboard is created per copy and disposed straight after setting its contents.
		clipboard.dispose();
	}

	public IEditorSite getEditorSite() {
		return editor.getEditorSite();
	}

	public Editor getEditor() {
		return editor;
	}

	public void hideTables() {
		eclipseTablesModel.hideTables();
	}

	public void refreshTables() {
		getTableModel().reinitialize(getScenario());
	}

	public IProject getProject() {
		return Resources.getProject((TextEditor) getEditor());
	}

	public void addToLineStyleModels(ScenarioStyleModel styleModel) {
		damagerRepairer.addToLineStyleModels(styleModel);
	}

	public void removeFromLineStyleModels(ScenarioStyleModel styleModel) {
		damagerRepairer.removeFromLineStyleModels(styleModel);
	}

	public void disableAutoEdit() {
		scenarioDocumentAdapter.disableAutoEdit();
	}

	public void enableAutoEdit() {
		scenarioDocumentAdapter.enableAutoEdit();
	}

	public boolean isEditEnabled() {
		return scenarioDocumentAdapter.isEditEnabled();
	}

	/**
	 * Setting the slave text to itself fires a change over the whole document while complete
	 * presentation is on, so every line is styled again; incremental mode must be restored
	 * afterwards for later edits to repair only what they damage.
	 */
	public void refreshTextArea() {
		IDocument slave = getSlaveDocument();
		resetRenderer();
		damagerRepairer.switchToCompletePresentation();

		//makes all drawings
		slave.set(slave.get());

		damagerRepairer.switchToIncrementalPresentation();
		paintListener.paintCurrentExecutionResults();
	}

	/**
	 * The runnable's changes are repainted across the whole scenario, and incremental presentation
	 * is restored once it returns normally.
	 */
	public void runRefreshingWholeScenario(Runnable runnable) {
		damagerRepairer.switchToCompletePresentation();
		runnable.run();
		damagerRepairer.switchToIncrementalPresentation();
	}

	/**
	 * Clears painted results and table reports first, then queues a full refresh so the cleared
	 * state is drawn.
	 */
	public void clearInlineReport() {
		paintListener.reset();
		eclipseTablesModel.clearInlineReporting();
		refreshPresentation();
	}

	public void highlightPrecondition(Precondition context, Color highlightColor) {
		editor.highlightPrecondition(context, highlightColor);
	}

	/**
	 * Both values are stored for an adapter created later and, if the adapter already exists,
	 * passed to it directly.
	 */
	public void initialize(IProject iProject) {
		runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(iProject);
		validationModel = TwistCorePlugin.getDefault().validationModel(iProject);
		
		ScenarioDocumentAdapter documentAdapter = getDocumentAdapter();
		if(documentAdapter != null) {
			documentAdapter.initialize(runtime, validationModel);
		}
	}

}
