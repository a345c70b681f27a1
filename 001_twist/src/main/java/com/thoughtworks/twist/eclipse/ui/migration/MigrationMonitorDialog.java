/*
 * Embeds a progress bar plus a read-only multi-line text area that collects every task, subtask
 * and task-name message, and runs operations against that display. run hands the runnable to
 * ModalContext together with the inner ProgressMonitor. That monitor forwards work to the
 * inherited progress indicator and text to appendMessage. Messages are also kept in a buffer that
 * getLogs returns afterwards, and the monitor's locked flag lets a cancel release a blocked state.
 */
package com.thoughtworks.twist.eclipse.ui.migration;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

public final class MigrationMonitorDialog extends ProgressMonitorPart implements IRunnableContext {

	private Text messageText;
	private StringBuffer log = new StringBuffer();
	private ProgressMonitor progressMonitor = new ProgressMonitor();
	
	/**
	 * Monitor handed to running operations; most calls first check the indicator or the shell for
	 * disposal, since the part may close while an operation is still reporting.
	 */
	private class ProgressMonitor implements IProgressMonitorWithBlocking {
		
		private boolean fIsCanceled;
		/**
		 * True between setBlocked and clearBlocked; setCanceled uses it to release the blocked
		 * display.
		 */
		protected boolean locked = false;

		public void beginTask(String name, int totalWork) {
			if (fProgressIndicator.isDisposed()) {
				return;
			}

			String s = name == null ? "" : name; //$NON-NLS-1$
			appendMessage(s);

			// An unknown total switches the indicator to an animated bar instead of a measured
			// one.
			if (totalWork == IProgressMonitor.UNKNOWN) {
				fProgressIndicator.beginAnimatedTask();
			} else {
				fProgressIndicator.beginTask(totalWork);
			}
		}

		public void done() {
			if (!fProgressIndicator.isDisposed()) {
				// sendRemainingWork fills the bar to its end before the indicator is finished.
				fProgressIndicator.sendRemainingWork();
				fProgressIndicator.done();
			}
		}

		public void setTaskName(String name) {
			if (name == null) {
				appendMessage("");
			} else {
				appendMessage(name);
			}
		}

		public boolean isCanceled() {
			return fIsCanceled;
		}

		public void setCanceled(boolean b) {
			fIsCanceled= b;
			if (locked) {
				clearBlocked();
			}
		}

		public void subTask(String name) {
			appendMessage(name);
		}

		public void worked(int work) {
			internalWorked(work);
		}

		public void internalWorked(double work) {
			if (!fProgressIndicator.isDisposed()) {
				fProgressIndicator.worked(work);
			}
		}

		public void clearBlocked() {
			if (getShell().isDisposed()) {
				return;
			}
			locked= false;
			MigrationMonitorDialog.this.clearBlocked();
		}

		public void setBlocked(IStatus reason) {
			if (getShell().isDisposed()) {
				return;
			}
			locked= true;
			MigrationMonitorDialog.this.setBlocked(reason);
		}
	}

	MigrationMonitorDialog(Composite parent, Layout layout) {
		super(parent, layout);
	}

	/**
	 * Replaces the default message label with a text area that fills and grabs space in both
	 * directions, so the log grows inside the part; the composite, not the text, is returned.
	 */
	protected Control createMessageArea(Composite composite) {
		messageText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY | SWT.LEFT);
		messageText.setEnabled(true);
		messageText.setText(""); //$NON-NLS-1$
		GridDataFactory
				.fillDefaults()
				.align(GridData.FILL, GridData.FILL)
				.grab(true, true)
				.applyTo(messageText);
		return composite;
	}

	public IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}
	
	/**
	 * Messages are appended only while the text area is visible; an invisible or disposed area
	 * drops them from both the screen and the log buffer. Each message becomes one line, and null
	 * becomes an empty line.
	 */
	private void appendMessage(final String messageString) {
		String message = messageString == null ? "" : messageString; //$NON-NLS-1$
		if (messageText == null || messageText.isDisposed()) {
			return;
		}
		if (messageText.isVisible()) {
			messageText.append(message);
			log.append(message).append("\n"); //$NON-NLS-1$
			messageText.append("\n"); //$NON-NLS-1$
		}
	}

	protected void cancelPressed() {
		getProgressMonitor().setCanceled(true);
	}

	String getLogs() {
		return log.toString();
	}

	/**
	 * ModalContext runs the runnable with this part's monitor, on a separate thread when fork is
	 * true, using the shell's display to keep the UI responsive.
	 */
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException,InterruptedException {
		this.setCanceled(cancelable);
		ModalContext.run(runnable, fork, getProgressMonitor(), getShell().getDisplay());
	}
	
}
