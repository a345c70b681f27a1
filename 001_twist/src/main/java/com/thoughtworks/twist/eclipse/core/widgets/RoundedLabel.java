/*
 * Canvas that paints its text over a filled rounded rectangle, darkening the fill from gray to
 * dark gray while it has focus. Its preferred size is measured from the text and cached until
 * setText marks it stale. paintLabel draws with that cached size, so it relies on computeSize
 * having run before the first paint, as a layout pass does. A main method opens a demo shell.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class RoundedLabel extends Canvas {

  private static final int DEFAULT_WIDTH = 70;

  /**
   * Set by computeSize(String) to the full measured height, so the corners round over the whole
   * height.
   */
  private int arcHeight;

  /**
   * Corner arc width, also used as the text's left inset and added twice to the measured width.
   */
  private final int arcWidth = 15;

  private static final int VERTICAL_MARGIN = 2;

  private String text = "";
  private Color foregroundColor;
  private Color normalHighlight;
  private Color focusHighlight;
  private Color highlight;

  private Point size;
  /**
   * Set by setText so the next computeSize measures again; otherwise the cached size is reused
   * whatever the hints.
   */
  private boolean recalculateSize = true;

  public RoundedLabel(Composite parent, int style) {
    super(parent, style);
    foregroundColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
    normalHighlight = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
    focusHighlight = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
    highlight = normalHighlight;

    this.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent e) {
        paintLabel(e.gc);
      }
    });

    this.addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        highlight = focusHighlight;
        redraw();
      }

      @Override
      public void focusLost(FocusEvent e) {
        highlight = normalHighlight;
        redraw();
      }

    });
  }

  private void paintLabel(GC gc) {
    gc.setAntialias(SWT.ON);
    gc.setTextAntialias(SWT.ON);
    gc.setForeground(foregroundColor);
    gc.setBackground(highlight);
    gc.fillRoundRectangle(0, 0, size.x, size.y, arcWidth, arcHeight);
    // Text starts at arcWidth to clear the left rounded corner; y is 0, so the whole vertical
    // margin ends up below the text.
    gc.drawText(text, arcWidth, 0);
  }

  public void setText(String text) {
    this.text = text;
    recalculateSize = true;
    redraw();
  }

  /**
   * Keeps the color for painting instead of passing it to Canvas, so getForeground returns this
   * value.
   */
  public void setForeground(Color color) {
    this.foregroundColor = color;
    redraw();
  }

  public Color getForeground() {
    return foregroundColor;
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    if (size == null || recalculateSize) {
      size = computeSize(text);
      recalculateSize = false;
    }
    return size;
  }

  /**
   * Example: text measuring 50 by 16 pixels gives 50 + 2*15 = 80 by 16 + 2*2 = 20, and arcHeight
   * becomes 20. Empty text keeps its measured height, but its width is forced to 70.
   */
  private Point computeSize(String text) {
    // Measures with the current font, so a later setFont changes nothing until setText marks the
    // size stale.
    GC gc = new GC(this);
    Point size = gc.textExtent(text);
    gc.dispose();
    size.x = size.x + arcWidth * 2;
    size.y = size.y + VERTICAL_MARGIN * 2;
    arcHeight = size.y;
    if ("".equals(text)) {
      size.x = DEFAULT_WIDTH;
    }
    return size;
  }

  /**
   * Reports visible whatever the real visibility of the control or its parents.
   */
  @Override
  public boolean isVisible() {
    return true;
  }

  /**
   * Demo: shows one label in a shell sized to it and runs the event loop until the shell closes.
   */
  public static void main(String[] args) {
    Display display = new Display();
    Shell shell = new Shell(display);
    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    shell.setLayout(layout);
    RoundedLabel label = new RoundedLabel(shell, SWT.NONE);
    label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    label.setText("display me!!!");
    label.setFont(new Font(display, "Verdana", 16, SWT.ITALIC));

    shell.pack();

    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
  }

}
