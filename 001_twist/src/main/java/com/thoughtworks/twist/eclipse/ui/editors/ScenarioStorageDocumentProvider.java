package com.thoughtworks.twist.eclipse.ui.editors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.StorageDocumentProvider;

/**
 * This document provider returns a document for an external scenario script.
 *
 */
public class ScenarioStorageDocumentProvider extends StorageDocumentProvider {

    /**
     * Left empty so no partitioner is attached and the document keeps its plain content.
     */
    protected void setupDocument(Object element, IDocument document) {
        // no document partitioner needed
    }

}
