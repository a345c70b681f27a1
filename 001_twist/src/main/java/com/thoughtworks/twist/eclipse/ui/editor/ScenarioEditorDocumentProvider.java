/*
 * Document provider that, on each save, reparses the document text, collapses repeated bold and
 * then italic markup, and writes the cleaned text back into the document before the normal save
 * operation runs. Storage-based inputs go to a parent provider built around
 * ScenarioStorageDocumentProvider.
 */
package com.thoughtworks.twist.eclipse.ui.editor;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.parser.ScenarioParser;
import com.thoughtworks.twist.eclipse.ui.editors.ScenarioStorageDocumentProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension2;
import org.eclipse.ui.editors.text.TextFileDocumentProvider;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class ScenarioEditorDocumentProvider extends TextFileDocumentProvider {
	private static final String ITALIC_MARKUP = "_";
	private static final String BOLD_MARKUP = "*";

	public ScenarioEditorDocumentProvider() {
		IDocumentProvider provider = new TextFileDocumentProvider(new ScenarioStorageDocumentProvider());
		setParentDocumentProvider(provider);
	}

	@Override
	protected DocumentProviderOperation createSaveOperation(Object element, IDocument document, boolean overwrite)
			throws CoreException {

		// Get hold of the document information for this file
		FileInfo info = getFileInfo(element);

		// No information for this element, so there is nothing to save
		if (info == null) return null;

		String documentText = document.get();
		// Clean up repeated bold and italic markup before saving
		if ((documentText != null) && documentText.length() > 2) {
			// Each pass parses the text into a fresh Scenario, so the italic cleanup works on the
			// output of the bold pass; documents of two characters or fewer are saved unchanged.
			String cleanedUpDocument = removeDuplicateMarkups(documentText, BOLD_MARKUP);

			cleanedUpDocument = removeDuplicateMarkups(cleanedUpDocument, ITALIC_MARKUP);

			// Replace the contents of the document if required
			if (document instanceof IDocumentExtension2) {
				((IDocumentExtension2) document).stopListenerNotification();
				// Notification is suspended around the replace so document listeners do not see
				// the cleanup edit; the replace happens only when cleaning changed the text, and
				// only for documents implementing IDocumentExtension2.
				try {
					if (!documentText.equals(cleanedUpDocument)) {
						document.replace(0, documentText.length(), cleanedUpDocument);
					}
				} catch (BadLocationException e) {
					// A bad location is rethrown unchecked, which aborts the save.
					throw new RuntimeException(e);
				}
				((IDocumentExtension2) document).resumeListenerNotification();
			}
		}

		return super.createSaveOperation(element, document, overwrite);
	}

	private String removeDuplicateMarkups(String documentText, String styleMarkup) {
		ScenarioParser parser = new ScenarioParser();
		Scenario parsedDoc = parser.parse(documentText);
		parsedDoc.cleanUpRepeatingMarkup(styleMarkup);
		return parsedDoc.markedupText();
	}
}
