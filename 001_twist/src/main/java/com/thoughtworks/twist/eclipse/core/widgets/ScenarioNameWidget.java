/*
 * Shows the current scenario's name as a large wrapping title above a thick separator line, on a
 * white background. As a ScenarioChangedListener it replaces the title text and repacks the label
 * whenever the scenario changes. The title color comes from PluginRegistry, and this widget
 * disposes it along with itself.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.ui.editor.ScenarioChangedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ScenarioNameWidget extends TwistWidget implements ScenarioChangedListener {

  private Label label;
  private Color foreground;

  public ScenarioNameWidget(Composite parent, int style) {
    super(parent, style);
    // dispose later disposes this color, so the widget treats it as its own.
    foreground = PluginRegistry.getColor("TITLE_FOREGROUND");

    FillLayout layout = new FillLayout();
    layout.marginWidth = 28;
    layout.marginHeight = 0;
    setLayout(layout);
    setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

    Composite composite = new Composite(this, SWT.NONE);
    GridLayout gridLayout = new GridLayout(1, true);
    gridLayout.verticalSpacing = 4;
    gridLayout.marginTop = 15;
    gridLayout.marginBottom = 10;
    composite.setLayout(gridLayout);
    composite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

    label = new Label(composite, SWT.WRAP);
    GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
    Rectangle rect = composite.getMonitor().getClientArea();
    // Wrapping width is a quarter of the monitor's client width, for example 480 pixels on a
    // 1920-pixel-wide monitor, fixed when the widget is built.
    layoutData.widthHint = rect.width / 4;
    label.setLayoutData(layoutData);
    label.setFont(TwistCorePlugin.getDefault().getFontRegistry().get("ArialNormal24"));
    label.setText("");
    label.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    label.setForeground(foreground);

    Line line = new Line(composite, SWT.NONE);
    // Thickness 4 makes the line report a height of 2.
    line.setLineThickness(4);
    line.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    line.setForeground(foreground);
    line.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
  }

  public void setText(String text) {
    label.setText(text);
  }

  public void packLabel() {
    // Sets the label to its own preferred size; the parent layout is not run again here.
    label.pack();
  }

  @Override
  public void dispose() {
    // The check lets dispose proceed when the registry gave null or the color is already disposed.
    if (foreground != null && !foreground.isDisposed()) {
      foreground.dispose();
    }
    super.dispose();
  }

  @Override
  public void scenarioChanged(Scenario scenario, String scenarioName) {
    setText(scenarioName);
    packLabel();
  }
}
