/*
 * One type that receives a combo's selection, modify and verify events.
 */
package com.thoughtworks.twist.eclipse.ui.recorder;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;

public interface ComboTextListener extends SelectionListener, ModifyListener, VerifyListener {}
