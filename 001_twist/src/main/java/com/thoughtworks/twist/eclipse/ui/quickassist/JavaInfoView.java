/*
 * Pushes text into one of the JDT Java info views (Source or Javadoc) on the workbench page of a
 * given part. The views offer no public setter for arbitrary source text, so show reaches a
 * protected input method, and for the Source view a private viewer field, through reflection. Any
 * exception in that step is ignored, so a failed update shows nothing. The view is looked up once,
 * in the constructor, and open does not refresh that reference.
 */
package com.thoughtworks.twist.eclipse.ui.quickassist;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.jdt.internal.ui.infoviews.AbstractInfoView;
import org.eclipse.jdt.internal.ui.infoviews.SourceView;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class JavaInfoView {
	public static final String SOURCE_VIEW = "org.eclipse.jdt.ui.SourceView";
	public static final String JAVADOC_VIEW = "org.eclipse.jdt.ui.JavadocView";
	private AbstractInfoView infoView;
	private final IWorkbenchPart workbenchPart;
	
	public JavaInfoView(IWorkbenchPart part, String viewId) {
		this.workbenchPart = part;
		// findView only finds a view already open on the page, so infoView is whatever was open at
		// construction time.
		this.infoView = (AbstractInfoView) part.getSite().getPage().findView(viewId);
	}

	public void show(final String source, final boolean scrollToEnd) {
		// asyncExec queues the update on the UI thread and returns at once, so a caller on any
		// thread can use it.
		Display.getDefault().asyncExec(new Runnable() {

			@SuppressWarnings("restriction")
			public void run() {
				try {
					Method doSetInput = AbstractInfoView.class.getDeclaredMethod("doSetInput", Object.class);
					doSetInput.setAccessible(true);
					doSetInput.invoke(infoView, source);
					
					if (infoView instanceof SourceView && scrollToEnd) {
						Field fViewerField = SourceView.class.getDeclaredField("fViewer");
						fViewerField.setAccessible(true);
						SourceViewer fViewer = (SourceViewer) fViewerField.get(infoView);
						// A zero-length selection at the document length places the caret after
						// the last character, and the reveal flag makes the viewer scroll there.
						fViewer.setSelection(new TextSelection(fViewer.getDocument().getLength(), 0), true);
					}
				} catch (Exception ignored) {}
			}
		});
	}

	public void open() {
		// syncExec blocks the caller until the Source view has been shown on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					workbenchPart.getSite().getPage().showView(SOURCE_VIEW);
				} catch (PartInitException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
