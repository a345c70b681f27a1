/*
 * Listens to recording events and keeps every recorded item in its own RecordedItemCollection.
 * After each record call it regenerates the whole script from all items collected so far, using
 * the driver field name and language, and shows it in a JavaInfoView bound to the JDT source view.
 * recordingStarted must come first, because it starts the collection and creates the view. If
 * record runs before that, the show call fails and the exception is only logged. Completion,
 * errors and aborts are ignored.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import com.thoughtworks.twist.core.execution.ErrorInfo;
import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.line.ListItem;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;
import com.thoughtworks.twist.eclipse.ui.quickassist.JavaInfoView;
import com.thoughtworks.twist.recorder.RecordingListener;
import com.thoughtworks.twist.recorder.core.RecordedItem;
import com.thoughtworks.twist.recorder.core.RecordedItemCollection;
import com.thoughtworks.twist.recorder.core.ScriptLineModificationStrategy;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class SourceViewUpdater implements RecordingListener {
	private transient JavaInfoView javaInfoView;
	private final RecordedItemCollection codeGenerator;
	private final transient Display display;
	private final String driverFieldName;
	private final Language language;

	private static final long serialVersionUID = -9184084331542591658L;

	public SourceViewUpdater(Display display, String driverFieldName, Language language) {
		this.display = display;
		codeGenerator = new RecordedItemCollection();
		this.driverFieldName = driverFieldName;
		this.language = language;
	}

	public void recordingStarted(ScriptLineModificationStrategy scriptLineModificationStrategy, ListItem initialItem,
			int startLineNumber) {
		codeGenerator.recordingStarted(scriptLineModificationStrategy, initialItem, 0);
		// syncExec blocks the calling thread until the view is created on the SWT UI thread, so
		// javaInfoView is set before any later record call refreshes it.
		this.display.syncExec(new Runnable() {
			public void run() {
			    javaInfoView = new JavaInfoView(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage().getActivePart(), "org.eclipse.jdt.ui.SourceView");
                javaInfoView.open();
                // Starts the view empty until the first item is recorded.
                javaInfoView.show("", false);
			}
		});
	}

	public void recordingCompleted() {
		// no op
	}

	public void record(RecordedItem someEvent) {
		codeGenerator.record(someEvent);
		refreshRecordedSource();
	}

	public void record(RecordedItemCollection events) {
		codeGenerator.record(events);
		refreshRecordedSource();
	}

	public void errorInRecording(ErrorInfo errorInfo) {
		// no op
	}

	/**
	 * The script is rebuilt from every collected item on each call, not appended to. Any exception
	 * is logged rather than thrown, so a display failure does not stop the recording.
	 */
	private void refreshRecordedSource() {
		try {
			String source = codeGenerator.generateScript(driverFieldName, language);
			javaInfoView.show(source,false);
		} catch (Exception e) {
			TwistPlugin.log(Status.ERROR, "Unable to display Java info view", e);
 		}
	}

	public void abortRecording() {
		// no op
	}
}
