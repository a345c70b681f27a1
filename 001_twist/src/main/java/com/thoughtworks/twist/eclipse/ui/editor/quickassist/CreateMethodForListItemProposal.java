/*
 * A quick-assist proposal for a list item whose fixture class already exists. The constructor
 * works out the method name, the parameters as strings and the project's runtime language. On
 * apply it builds one composite undoable operation from two steps: importing the fixture into
 * matching unimplemented steps across the project, and adding a method for the list item to the
 * fixture class. It then runs that composite through the platform operation history under an undo
 * context keyed on the document.
 */
package com.thoughtworks.twist.eclipse.ui.editor.quickassist;

import com.thoughtworks.twist.core.ParametersAsStrings;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.core.line.SimpleListItem;
import com.thoughtworks.twist.core.utils.CollectionsUtils;
import com.thoughtworks.twist.eclipse.core.Presentation;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.quickassist.JavaListItemAsMethod;
import com.thoughtworks.twist.eclipse.core.utils.Resources;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("restriction")
class CreateMethodForListItemProposal implements ICompletionProposal {
	private final Language language;
	private final IProject project;
	private final Presentation refreshPresentation;
	private final ListItem listItem;
	private String name;
	private String fixtureName;
	private String[] parameters;
	private RuntimeLanguage<?> runtime;

	public CreateMethodForListItemProposal(SimpleListItem listItem, String fixtureClassName, Language language, IProject project, Presentation refreshPresentation) {
		this.listItem = listItem;
		this.refreshPresentation = refreshPresentation;
		// The method name comes from the list item itself, rendered for the given language, so it
		// is fixed when the proposal is built.
		this.name = listItem.toMethodNameIn(language);
		this.fixtureName = fixtureClassName;
		this.language = language;
		this.project = project;
		// Each parameter of the list item is turned into a string by ParametersAsStrings, using a
		// raw Transformer cast, and the result is copied into an array.
		this.parameters = (String[]) CollectionsUtils.map(listItem.parameters(), (CollectionsUtils.Transformer) new ParametersAsStrings()).toArray(new String[0]);
		// The runtime is looked up once, when the proposal is built, and that same runtime is used
		// by both operations in apply.
		this.runtime = TwistCorePlugin.getDefault().runtimeLanguageFor(project);
	}
	
	public void apply(IDocument document) {
		try {
			// Editors are saved and refreshed before the operations are built, so the steps that
			// follow start from the saved state of the files.
			Resources.saveAndRefreshEditors();
			ICompositeOperation compositeOperation = new CompositeUndoableOperation("Implement Workflow Step");
			// This constructor already searches the project for candidate steps, so the candidate
			// list reflects the files as they are after the save above.
			compositeOperation.add(new ImportFixturesForUnimplementedStepsOperation("Import fixture", project, runtime, fixtureName, listItem));
			// The method target is the class name that the language derives from the fixture name,
			// the same name shown in getDisplayString.
			compositeOperation.add(new JavaListItemAsMethod(name, language.toClassName(fixtureName), document, project, refreshPresentation, runtime, parameters));
			compositeOperation.addContext(new ObjectUndoContext(document));
			// Because of the document-based undo context, the import and the method creation are
			// undone together as one history entry; a failing ExecutionException is rethrown
			// unchecked.
			OperationHistoryFactory.getOperationHistory().execute((IUndoableOperation) compositeOperation, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}

	public String getDisplayString() {
		// For a fixture whose class name is Foo, this yields: Create in "Foo".
		return new StringBuilder("Create in \"").append(language.toClassName(fixtureName)).append("\"").toString();
	}

	public Image getImage() {
		return TwistPlugin.getDefault().getImageRegistry().get("create_workflow_step");
	}

	/**
	 * Returning null leaves the editor selection where it is after apply.
	 */
	public Point getSelection(IDocument document) {
		return null;
	}
}
