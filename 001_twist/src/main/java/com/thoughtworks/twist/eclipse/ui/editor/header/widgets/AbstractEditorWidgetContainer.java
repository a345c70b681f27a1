/*
 * Base for an editor header row that shows a title, a horizontal strip of element widgets and an
 * Add control. createPartControl builds the three-column row, then calls the subclass hooks
 * cleanupListeners and addStyling in that order. Subclasses supply the title, colors, icon and
 * what Add does. The strip composite is shared state: render fills it, refresh empties and refills
 * it, and removeWidget disposes one entry and then lays out the surrounding area again.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

import com.thoughtworks.twist.core.fragments.Fragment;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.TwistFontRegistry;
import com.thoughtworks.twist.eclipse.core.TwistImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractEditorWidgetContainer {
	protected Composite composite;
	protected Composite parent;
	protected final TwistFontRegistry fontRegistry;
	protected final TwistImageRegistry imageRegistry;

	/**
	 * A null registry is replaced by the one held by the TwistCorePlugin default instance.
	 */
	protected AbstractEditorWidgetContainer(TwistFontRegistry fontRegistry, TwistImageRegistry imageRegistry) {
		if (fontRegistry == null) {
			fontRegistry = TwistCorePlugin.getDefault().getFontRegistry();
		}
		this.fontRegistry = fontRegistry;
		if (imageRegistry == null) {
			imageRegistry = TwistCorePlugin.getDefault().getTwistImageRegistry();
		}
		this.imageRegistry = imageRegistry;
	}

	protected void createComposite(Composite parent) {
		// The parameter is reassigned to the new outer row composite, so the label, strip and Add
		// control below are created inside it and this.parent ends up holding that row, not the
		// caller's composite.
		parent = new Composite(parent, SWT.NONE);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Three columns: title label, the growing element strip, and the Add control.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);

		this.createLabel(parent);
		this.parent = parent;
		this.composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		RowLayout old = new RowLayout();
		old.center = true;
		composite.setLayout(old);
		this.createAddButton(parent);
	}

	private void createLabel(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.RIGHT, SWT.TOP, false, true);
		composite.setLayoutData(layoutData);
		// Requests a 65-pixel width for the title column.
		layoutData.widthHint = 65;
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		Label widgetTitle = new Label(composite, SWT.NONE);
		widgetTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		widgetTitle.setText(getTitleText());
		widgetTitle.setFont(font("ArialNormal12"));
		widgetTitle.setForeground(getForegroundLabelTextColor());
	}

	private Font font(String font) {
		return this.fontRegistry.get(font);
	}

	protected abstract String getTitleText();

	protected abstract void addStyling();

	private void createAddButton(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		final Label imageCanvas = new Label(composite, SWT.NONE);
		MouseListener listener = new MouseListener() {

			public void mouseUp(MouseEvent e) {
			}

			// Adding fires on mouse press, not on release.
			public void mouseDown(MouseEvent e) {
				createNewElement();
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		};

		imageCanvas.setImage(getAddImageIcon());
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label.setForeground(getForegroundLabelTextColor());
		label.setText("Add");
		label.setFont(font("VerdanaBold10"));
		// The same listener sits on the box, icon and text, so a press anywhere on the Add control
		// calls createNewElement.
		composite.addMouseListener(listener);
		imageCanvas.addMouseListener(listener);
		label.addMouseListener(listener);
	}

	protected abstract Image getAddImageIcon();

	protected abstract Color getForegroundLabelTextColor();

	protected abstract void createNewElement();

	protected void createPartControl(Composite parent) {
		this.createComposite(parent);
		cleanupListeners();
		addStyling();
	}

	protected abstract void cleanupListeners();

	protected abstract void render();

	protected void removeWidget(Fragment toRemove) {
		// Each strip child must be a Composite with at least one child; otherwise the cast or the
		// [0] index throws.
		Control[] children = composite.getChildren();
		Control control;
		for (int i = 0; i < children.length; i++) {
			Control widgetComposite = children[i];
			control = ((Composite) widgetComposite).getChildren()[0];
			// Matches by identity against the fragment stored as the StyledText's data, and
			// disposes only the first match.
			if ((control instanceof StyledText) && (control.getData() == toRemove)) {
				widgetComposite.dispose();
				break;
			}
		}
		layout();
	}

	/**
	 * Disposes every entry in the strip so that render starts from an empty strip.
	 */
	protected void refresh() {
		Control[] children = composite.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		render();
	}

	protected void layout() {
		// The third getParent reaches the parent of the composite handed to createPartControl;
		// layout(true, true) then lays out it and every descendant, so an added or removed entry
		// resizes the enclosing area.
		this.composite.getParent().getParent().getParent().layout(true, true);
	}
}
