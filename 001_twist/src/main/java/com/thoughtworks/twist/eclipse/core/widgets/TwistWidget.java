/*
 * Base composite whose children take its background by default unless they set their own, so
 * setting one color covers them all.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TwistWidget extends Composite {

  public TwistWidget(Composite parent, int style) {
    super(parent, style);
    setBackgroundMode(SWT.INHERIT_DEFAULT);
  }

}
