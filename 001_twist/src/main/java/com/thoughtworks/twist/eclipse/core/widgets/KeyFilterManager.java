/*
 * Turns off the workbench's global key-binding filter while one control has focus, so keystrokes
 * reach that control instead of triggering workbench commands. The filter is turned back on when
 * focus leaves or the control is disposed.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

public final class KeyFilterManager implements FocusListener, DisposeListener {

  private IBindingService bindingService;

  /**
   * If the workbench cannot be obtained, as when none is running, the constructor returns early,
   * registers no listener and leaves bindingService null.
   */
  public KeyFilterManager(Control control) {
    IWorkbench workbench;
    try {
      workbench = PlatformUI.getWorkbench();
    } catch (Exception e) {
      return;
    }
    this.bindingService = workbench.getService(IBindingService.class);

    control.addFocusListener(this);
    control.addDisposeListener(this);
  }

  private void enableGlobalKeyBinding() {
    // Checking first skips the setter when the filter is already in the wanted state.
    if (!this.bindingService.isKeyFilterEnabled()) {
      this.bindingService.setKeyFilterEnabled(true);
    }
  }

  private void disableGlobalKeyBinding() {
    if (this.bindingService.isKeyFilterEnabled()) {
      this.bindingService.setKeyFilterEnabled(false);
    }
  }

  @Override
  public void focusGained(FocusEvent e) {
    this.disableGlobalKeyBinding();
  }

  @Override
  public void focusLost(FocusEvent e) {
    this.enableGlobalKeyBinding();
  }

  @Override
  public void widgetDisposed(DisposeEvent e) {
    this.enableGlobalKeyBinding();
  }

}
