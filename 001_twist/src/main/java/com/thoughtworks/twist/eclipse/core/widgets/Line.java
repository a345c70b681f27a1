/*
 * Horizontal separator whose reported height is derived from a configurable thickness rather than
 * from its contents.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class Line extends Composite {
  /**
   * Default thickness; computeSize halves it, so 2 gives a height of 1.
   */
  private int lineThickness = 2;

  private GridData layoutData;

  private Label label;

  public Line(Composite parent, int style) {
    super(parent, style);

    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    setLayout(layout);

    label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
    layoutData = new GridData();
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.horizontalAlignment = SWT.FILL;
    label.setLayoutData(layoutData);
  }

  /**
   * Takes effect only when the layout next calls computeSize; no relayout is triggered here.
   */
  public void setLineThickness(int lineThickness) {
    this.lineThickness = lineThickness;
  }

  public void setForeground(Color color) {
    super.setForeground(color);
    label.setForeground(color);
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // Ignores both hints. Width is the current bounds width; height is thickness halved by integer
    // division, at least 1, so thickness 4 gives 2 and thickness 1 gives 0, raised to 1.
    return new Point(getBounds().width, Math.max(1, lineThickness / 2));
  }

}
