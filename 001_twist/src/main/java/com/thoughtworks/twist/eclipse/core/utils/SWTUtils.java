/*
 * Static SWT helpers for reading widget state from any thread, building small reusable controls,
 * and reaching the workbench. getText and getChecked call a widget's getter by reflection through
 * UIThreadRunnable on the widget's own display, so they can be called off the UI thread and answer
 * a default for disposed or non-widget input. The control builders attach GridData to what they
 * create, so their parent is expected to use GridLayout.
 */
package com.thoughtworks.twist.eclipse.core.utils;

import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;

import java.lang.reflect.Method;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class SWTUtils {
	/**
	 * Returns "" for anything that is not a live widget. The Text line delimiter becomes "\n", so
	 * "a" + Text.DELIMITER + "b" comes back as "a\nb" on every platform.
	 */
	public static String getText(Object obj) {
		if (!(obj instanceof Widget) || ((Widget) obj).isDisposed()) { return ""; }
		Widget widget = (Widget) obj;
		String text = (String) UIThreadRunnable.syncExec(widget.getDisplay(), new ReflectionInvoker(obj, "getText"));
		text = text.replaceAll(Text.DELIMITER, "\n");
		return text;
	}

	/**
	 * Reads getSelection, which for buttons such as check boxes is the checked state; false for
	 * anything that is not a live widget.
	 */
	public static boolean getChecked(Object obj) {
		if (!(obj instanceof Widget) || ((Widget) obj).isDisposed()) { return false; }
		Widget widget = (Widget) obj;
		return (Boolean) UIThreadRunnable.syncExec(widget.getDisplay(), new ReflectionInvoker(obj, "getSelection"));
	}

	/**
	 * Calls a public no-argument method by name on the given object; any lookup or invocation
	 * failure yields null instead of an exception.
	 */
	private static final class ReflectionInvoker implements UIThreadRunnable.ObjectResult {
		private final Object w;
		private final String methodName;

		public ReflectionInvoker(Object o, String methodName) {
			w = o;
			this.methodName = methodName;
		}

		public Object run() {
			try {
				Method method = w.getClass().getMethod(methodName);
				return method.invoke(w);
			} catch (Exception e) {
				return null;
			}
		}
	}

	public static Display display() {
		return PluginRegistry.getDisplay();
	}

	/**
	 * Draws at the top of each repainted area, from 10 pixels right of its x to 10 pixels short of
	 * its width: for an area at x=0 with width 200, the line runs from 10 to 190.
	 */
	public static void horizontalLine(Composite parent) {
		Composite horizontalLine = new Composite(parent, SWT.NONE);
		horizontalLine.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		horizontalLine.setLayout(new GridLayout(1, false));
		horizontalLine.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawLine(e.x + 10, e.y, e.width - 10, e.y);
			}
		});
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return (IWorkbenchWindow) UIThreadRunnable.syncExec(new UIThreadRunnable.ObjectResult() {
			public Object run() {
				return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			}
		});
	}

	/**
	 * Adds a flat help tool button that, when clicked, sends an SWT.Help event to the given shell,
	 * so that shell's help listeners decide what help is shown.
	 */
	public static void configureHelp(Composite parent, Shell shell) {
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		GridData gd = new GridData(16384);
		toolBar.setLayoutData(gd);

		// SWT does not free a Cursor on its own, so it is disposed together with the tool bar.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);
		toolBar.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cursor.dispose();
			}
		});

		ToolItem item = new ToolItem(toolBar, SWT.NONE);
		item.setImage(JFaceResources.getImage("dialog_help_image"));
		item.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$
		final Shell s = shell;
		item.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				s.notifyListeners(SWT.Help, new Event());
			}
		});
	}

	/**
	 * The label sits alone in a FillLayout composite so SWT.WRAP text fills and wraps to the
	 * container's width; layoutData goes on that container, and null leaves it unset.
	 */
	public static Label wrappableLabel(Composite in, String withText, Object layoutData) {
		Composite wrappableContainer = new Composite(in, SWT.NONE);
		if (layoutData != null) {
			wrappableContainer.setLayoutData(layoutData);
		}
		wrappableContainer.setLayout(new FillLayout());

		Label label = new Label(wrappableContainer, SWT.WRAP);
		label.setText(withText);
		return label;
	}

	/**
	 * Defaults to GridData that fills and grabs space in both directions, so the parent must use
	 * GridLayout.
	 */
	public static Label wrappableLabel(Composite in, String withText) {
		return wrappableLabel(in, withText, new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Makes Ctrl+Backspace in the field delete the word before the caret.
	 */
	public static void greedyBackspace(final Text control) {
		control.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Only Ctrl alone matches, because stateMask must be equal, not just contain it.
				if (e.keyCode == SWT.BS && e.stateMask == SWT.CTRL) {
					// Stops the default single-character delete so that only the edit below
					// applies.
					e.doit = false;
					String text = control.getText();
					// x is the start of the selection, so any selected text after it is kept.
					int end = control.getSelection().x;
					// Deletes back to the last space before the caret, keeping the space itself;
					// a space just before the caret is deleted with the word before it, and with no
					// space it deletes to the start. For example, "foo bar|" becomes "foo |".
					int start = text.substring(0, Math.max(end - 1, 0)).lastIndexOf(' ') + 1;
					control.setText(text.substring(0, start) + text.substring(end));
					// Leaves the caret where the deleted text began, with nothing selected.
					control.setSelection(start, start);
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
	}

	/**
	 * Opens or activates the view whose id is the class's fully qualified name, so the view must
	 * be registered under that id. The call blocks until it has run on the UI thread, and a
	 * PartInitException is rethrown unchecked.
	 */
	public static <T extends IViewPart> T view(final Class<T> clazz) {
		final IViewPart view[] = new IViewPart[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					view[0] = (IViewPart)PlatformUI.getWorkbench()
													.getActiveWorkbenchWindow()
													.getActivePage()
													.showView(clazz.getName());
				} catch (PartInitException e) {
					throw new RuntimeException(e);
				}
			}
		});
		return (T) view[0];
	}

	/**
	 * Linear search for an exact, case-sensitive match; returns the first index when items repeat
	 * and -1 when the target is absent.
	 */
	public static int getIndexOf(Combo selector, String target) {
		for (int i = 0; i < selector.getItemCount(); i++) {
			if(selector.getItem(i).equals(target)) { return i; }
		}
		return -1;
	}
}
