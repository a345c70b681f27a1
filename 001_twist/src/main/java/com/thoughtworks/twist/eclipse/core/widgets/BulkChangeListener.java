/*
 * Callback interface receiving a complete list of problems at once, or a document-change notice.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import com.thoughtworks.twist.core.Problem;

import java.util.List;

public interface BulkChangeListener {

  void markersChanged(List<Problem> markers);

  void documentChanged();

}
