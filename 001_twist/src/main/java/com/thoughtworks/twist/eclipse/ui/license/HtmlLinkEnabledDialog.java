/*
 * Shows a message dialog whose text may contain anchor tags. The message area is built with a Link
 * widget instead of a plain label. Selecting any link in it opens the store address held by the
 * startup check, using the system's default handler, whatever href the tag carries. The nag dialog
 * in the dialog factory builds its message with one such tag.
 */
package com.thoughtworks.twist.eclipse.ui.license;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

class HtmlLinkEnabledDialog extends MessageDialog {

	public HtmlLinkEnabledDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
	}

	// It is basically the super-class' version of this method, with the 
	// the html-content aware Link-widget replacing the Label widget.

	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		if (image != null) {
			initializeImage(composite, image);
		}

		// With a null message, the area holds only the optional image.
		if (message != null)
			initializeLink(composite);

		return composite;
	}

	private void initializeLink(Composite composite) {
		Link link = new Link(composite, getMessageLabelStyle());
		link.setText(message);
		// The handler ignores the event's text, so every link in the message opens the same
		// address.
		link.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Program.launch(LicenseStartupCheck.STUDIOS_ECOMMERCE_LINK);

			}
		});

		layoutLink(link);
	}

	private void layoutLink(Link link) {
		// Fills the row horizontally and sets a width hint of 300 dialog units, so long messages
		// wrap instead of widening the dialog. The -1 leaves the height to the computed size.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING)
				.grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1)
				.applyTo(link);
	}

	private void initializeImage(Composite composite, Image image) {
		imageLabel = new Label(composite, SWT.NULL);
		// Matching the image background to the label's makes transparent pixels blend with the
		// dialog.
		image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING)
				.applyTo(imageLabel);
	}

}
