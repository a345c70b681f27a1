/*
 * Single-column container that stretches across its grid parent and stacks its children with no
 * margins or spacing between them.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class EditorWidgetArea extends TwistWidget {

  public EditorWidgetArea(Composite parent, int style) {
    super(parent, style);
    // Fills both ways but grabs only extra width, so its height follows its children's preferred
    // size.
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    GridLayout containerLayout = new GridLayout(1, true);
    containerLayout.marginHeight = 0;
    containerLayout.marginWidth = 0;
    containerLayout.verticalSpacing = 0;
    setLayout(containerLayout);
  }


}
