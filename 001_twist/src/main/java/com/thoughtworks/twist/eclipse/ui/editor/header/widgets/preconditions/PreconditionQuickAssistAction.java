/*
 * Quick-assist action that handles only preconditions. assistPrecondition chooses an operation: it
 * adds the missing methods when the precondition class exists, and otherwise asks the language
 * action factory for a create operation. It then runs that operation through the Eclipse operation
 * history. A failure is shown in an error dialog titled with the precondition's markup text. Both
 * operations get a presentation callback that refreshes the widget adapter's markers, and the
 * list-item and fixture callbacks do nothing.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets.preconditions;

import com.thoughtworks.twist.core.assist.QuickAssistAction;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.fragments.Precondition;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.UIUtils;
import com.thoughtworks.twist.eclipse.core.editor.WidgetAdapter;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.AbstractLanguageQuickAssistOperation;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.AddPreconditonsMethodsOperation;
import com.thoughtworks.twist.eclipse.core.language.TwistLanguageRegistry;
import com.thoughtworks.twist.eclipse.core.widgets.PreconditionValidator;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

final class PreconditionQuickAssistAction implements QuickAssistAction {

		private final RuntimeLanguage runtime;
		private final WidgetAdapter widgetAdapter;
		private final IProject project;
		
		PreconditionQuickAssistAction(RuntimeLanguage runtime, WidgetAdapter widgetAdapter, IProject project) {
			this.runtime = runtime;
			this.widgetAdapter = widgetAdapter;
			this.project = project;
		}
		
		/**
		 * List-item and fixture assists are empty here; only assistPrecondition has an effect.
		 */
		public void assistExistingListItem(SimpleListItem listItem, String fixtureName) {
		}

		public void assistFixture(String fixture) {
		}

		public void assistInvalidListItem(ListItem listItem, String reason) {
		}

		public void assistUnimplementedListItem(SimpleListItem listItem, List<String> fixtures) {
		}
		
		public void assistPrecondition(Precondition precondtion) {
			try{
				// Running the operation through the shared operation history records it for undo
				// and redo; the progress monitor and adapter arguments are passed as null.
				OperationHistoryFactory.getOperationHistory().execute(fixOrCreatePreconditionClass(precondtion), null,  null);
			}catch(ExecutionException e) {
				// An ExecutionException is reported to the user rather than propagated, with the
				// exception converted to an error status for the dialog.
				ErrorDialog.openError(Display.getDefault().getActiveShell(), 
						"Error in creating context \"" + precondtion.markupText() + "\"", null,
						UIUtils.createErrorStatus(e));
			}
			
		}
		
		private AbstractLanguageQuickAssistOperation fixOrCreatePreconditionClass(Precondition precondtion) {
			PreconditionValidator validator = new PreconditionValidator(precondtion, runtime, project);
			// If the class exists, only its methods are added; for example, a class with one
			// method missing gets an add-methods operation. If the class is missing, the whole
			// class is created.
			if (validator.preconditionClassExists()) 
				return addPreconditionsOperations(precondtion);
			return createPreconditionOpertation(precondtion);
		}
		
		private AddPreconditonsMethodsOperation addPreconditionsOperations(Precondition precondtion) {
			return new AddPreconditonsMethodsOperation(precondtion, widgetAdapter.getDocument(), runtime, project,
			                                           new RefreshWidgetPresentation());
		}
		
		private AbstractLanguageQuickAssistOperation createPreconditionOpertation(Precondition precondtion) {
			// Creation is language-specific, so the operation comes from the action factory the
			// registry picks for this project and runtime language.
			return new TwistLanguageRegistry().actionFactoryForProject(project, runtime).createPreconditionOperation(precondtion, widgetAdapter.getDocument(), project, new RefreshWidgetPresentation(), runtime);
		}
		
		/**
		 * Handed to each operation as its Presentation. It reads widgetAdapter from the enclosing
		 * action, so markers refresh on the same adapter whose document was edited.
		 */
		private final class RefreshWidgetPresentation implements Presentation {
			public void refreshPresentation() {
				widgetAdapter.refreshMarkers();
			}
		}
	}
