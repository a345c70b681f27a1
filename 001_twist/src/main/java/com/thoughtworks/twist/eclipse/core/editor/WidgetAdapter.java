/*
 * Lets a widget register bulk document change listeners, expose its document and refresh its
 * display and markers.
 */
package com.thoughtworks.twist.eclipse.core.editor;

import com.thoughtworks.twist.eclipse.core.widgets.BulkChangeListener;

import org.eclipse.jface.text.IDocument;

public interface WidgetAdapter {
	public void addBulkDocumentChangeListener(BulkChangeListener bulkChangeListener);
	IDocument getDocument();
	void refreshWidget();
	void refreshMarkers();
}
