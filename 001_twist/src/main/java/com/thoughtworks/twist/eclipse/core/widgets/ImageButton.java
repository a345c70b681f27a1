/*
 * Composite showing an image followed by a text label in a two-column row with no margins, acting
 * as one clickable unit. An EventBubbler re-fires focus, mouse and key events from both child
 * labels on the button itself, so listeners added to the button hear them. Color and font setters
 * are passed down to the children so they match the button.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ImageButton extends TwistWidget {

  private Label label;
  private Label imageCanvas;
  private EventBubbler eventBubbler;

  /**
   * Loads the image from a file path on the parent's display; the image is disposed with the button.
   */
  public ImageButton(Composite parent, int style, String imagePath) {
    // The image has to be created inside this(...), because delegation must come first; it is then
    // read back from imageCanvas so its disposal can be registered.
    this(parent, style, new Image(parent.getDisplay(), imagePath));
    final Image image = imageCanvas.getImage();
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        image.dispose();
      }
    });
  }

  /**
   * This constructor does not dispose the image, so the caller keeps ownership of it.
   */
  public ImageButton(Composite parent, int style, final Image image) {
    super(parent, style);

    GridLayout layout = new GridLayout(2, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.marginRight = 0;
    layout.marginLeft = 0;
    layout.marginBottom = 0;
    layout.marginTop = 0;
    setLayout(layout);

    imageCanvas = new Label(this, SWT.NONE);
    imageCanvas.setImage(image);

    imageCanvas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

    label = new Label(this, SWT.LEFT);
    label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

    // Must run after both labels exist, since the bubbler attaches to imageCanvas and label.
    initializeEventForwarder(this);
  }

  private void initializeEventForwarder(Composite parent) {
    eventBubbler = new EventBubbler(parent);
    eventBubbler.bubbleFrom(imageCanvas);
    eventBubbler.bubbleFrom(label);
  }

  @Override
  public void dispose() {
    // detach from the children while they are still alive
    eventBubbler.dispose(label);
    eventBubbler.dispose(imageCanvas);
    super.dispose();
  }

  @Override
  public void setBackground(Color color) {
    label.setBackground(color);
    imageCanvas.setBackground(color);
    super.setBackground(color);
  }

  @Override
  public void setForeground(Color color) {
    label.setForeground(color);
    imageCanvas.setForeground(color);
    super.setForeground(color);
  }

  /**
   * Only the text label takes the font; the image label shows no text.
   */
  @Override
  public void setFont(Font font) {
    label.setFont(font);
    super.setFont(font);
  }

  public void setText(String text) {
    label.setText(text);
  }

}
