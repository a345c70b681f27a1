/*
 * Quick-assist operations extend this base, which runs their edits inside the Eclipse
 * undoable-operation framework. Subclasses supply createLanguageElement to make the code and
 * undo(IProgressMonitor) to remove it. The public execute, redo and undo methods wrap those hooks
 * with progress-monitor cleanup, error statuses and a presentation refresh. Every operation is
 * tied to the edited document's undo context, so it is undone and redone with that document's
 * history. The source modifier is taken from the project at construction and shared with
 * subclasses for deleting elements.
 */
package com.thoughtworks.twist.eclipse.core.editor.quickassist;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.language.core.ISourceModifier;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.IDocument;

public abstract class AbstractLanguageQuickAssistOperation extends AbstractOperation {
	
	/**
	 * Subclasses pass this as a generated setUp method's comment.
	 */
	public static final String GENERATED_SETUP_COMMENT = "//This method is executed before the scenario execution starts.";
    /**
     * Subclasses pass this as the tearDown counterpart of GENERATED_SETUP_COMMENT.
     */
    public static final String GENERATED_TEARDOWN_COMMENT = "//This method is executed after the scenario execution finishes.";
    protected ISourceModifier<IJavaElement> sourceModifier;
    protected IProject project;
    protected RuntimeLanguage<IJavaElement> runtime;
    private final Presentation presentation;

    public AbstractLanguageQuickAssistOperation(String label, IDocument document, RuntimeLanguage<IJavaElement> runtime, IProject project, Presentation refreshPresentation) {
        super(label);
        this.runtime = runtime;
        this.project = project;
		this.presentation = refreshPresentation;
        // Must come after the project field is set, because the plugin resolves the modifier
        // factory for this.project.
        sourceModifier = TwistCorePlugin.getDefault().sourceModifierFactoryForProject(this.project).sourceModifier();
        // Operations built on the same document share this context, so the workbench undoes them
        // alongside that editor's other changes.
        addContext(new ObjectUndoContext(document));
    }

    /**
     * Only RuntimeExceptions become an ERROR status, and the message is built from the label. For
     * example, "Add setUp/tearDown methods" gives "Could not Add setUp/tearDown methods. "
     * followed by the exception's message. The finally block ends the monitor and refreshes the
     * presentation whether creation succeeded or failed.
     */
    public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        try {
        	createLanguageElement();
            return org.eclipse.core.runtime.Status.OK_STATUS;
        } catch (RuntimeException e) {
            String message = "Could not " + getLabel() + ". " + StringUtils.nullSafeMessage(e);
            return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.thoughtworks.twist.core", message, e);
        } finally {
            if (monitor != null) monitor.done();
            refresh();
        }
    }

	protected void refresh() {
		presentation.refreshPresentation();
	}

	/**
	 * Redo re-runs creation from scratch rather than replaying a recorded change.
	 */
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return execute(monitor, info);
	}
	
    /**
     * SubMonitor.convert accepts a null monitor, so subclasses always get a usable one. The
     * refresh runs only when the subclass undo completes. Any exception becomes an ERROR status
     * that carries the label but not the exception.
     */
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        try {
        	undo(SubMonitor.convert(monitor));
            refresh();
        } catch (Exception e) {
            return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.thoughtworks.twist.core","Cannot Undo " + getLabel());
        } finally {
            if (monitor != null) monitor.done();
        }
        return org.eclipse.core.runtime.Status.OK_STATUS;
    }

	protected abstract void undo(IProgressMonitor progressMonitor);

	protected abstract void createLanguageElement();

	public abstract String actionString();
    
	/**
	 * A null type is skipped, so callers may pass the result of a failed lookup.
	 */
	protected void save(IType type) {
		if (type != null) {
			Resources.save(type);
		}
	}
	
	/**
	 * getAncestor returns the element itself when it is already a type, otherwise its nearest
	 * enclosing type.
	 */
	private IType findType(IJavaElement newMethod) {
		return (IType) newMethod.getAncestor(IJavaElement.TYPE);
	}
  
    protected void save(IJavaElement element) {
    	IType type = findType(element);
    	save(type);
	}
    
    /**
     * A null element is ignored, which lets undo run even when creation never produced the
     * element.
     */
    protected void deleteElement(IJavaElement element) {
    	if (element == null) {
    		return;
    	}
    	sourceModifier.delete(element);
    }
}
