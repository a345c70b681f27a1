/*
 * Draws an image in a label and, on mouse press, opens a popup menu built fresh from the
 * provider's current actions; choosing an item runs its action and disposes the menu.
 */
package com.thoughtworks.twist.eclipse.ui.editor.header.widgets;

import com.thoughtworks.twist.eclipse.ui.editor.header.widgets.tags.ActionProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ImageWidget {
	private final Image image;
	private final Label canvas;
	private final ActionProvider factory;

	public ImageWidget(Composite parent, Image toDraw, ActionProvider factory) {
		this.image = toDraw;
		this.factory = factory;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Ten pixels of right margin separate this image from whatever follows it.
		layout.marginRight = 10;
		composite.setLayout(layout);

		this.canvas = new Label(composite, SWT.NONE);
		canvas.setImage(this.image);
		canvas.addMouseListener(new DropDownSelectionListener());

	}

	private final class DropDownSelectionListener extends MouseAdapter {
		public void mouseDown(MouseEvent e) {
			// A new menu is made on each press, so the list reflects actions() at that moment.
			final Menu menu = new Menu(canvas.getShell());
			for (final DropdownAction action : factory.actions()) {
				MenuItem menuItem = new MenuItem(menu, SWT.NONE);
				menuItem.setText(action.getLabel());
				menuItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						action.execute();
						menu.dispose();
					}
				});
			}
			// Converts the label's bottom-left corner, plus 5 pixels, to screen coordinates so the
			// menu drops just below the image.
			Point point = canvas.toDisplay(0, canvas.getSize().y + 5);
			menu.setLocation(point.x, point.y);
			menu.setVisible(true);
		}
	}
}
