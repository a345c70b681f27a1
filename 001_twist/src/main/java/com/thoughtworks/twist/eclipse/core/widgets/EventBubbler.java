/*
 * Re-fires focus, mouse and key events from child controls as untyped SWT events on a parent
 * composite, so listeners on the parent see input that lands on its children. bubbleFrom registers
 * this one object as five kinds of listener on a control. Each callback copies the relevant fields
 * into a new Event whose widget is the parent, then calls notifyListeners with the matching SWT
 * event type. dispose(Control) removes the same five registrations from a control.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class EventBubbler implements FocusListener, MouseListener, MouseMoveListener, MouseTrackListener,
    KeyListener {

  /**
   * Composite whose listeners receive the re-fired events; every copied event names it as its
   * widget.
   */
  private Composite parent;

  public EventBubbler(Composite parent) {
    this.parent = parent;

  }

  public void bubbleFrom(Control control) {
    this.addListeners(control);
  }

  private void addListeners(Control control) {
    control.addFocusListener(this);
    control.addMouseListener(this);
    control.addMouseMoveListener(this);
    control.addMouseTrackListener(this);
    control.addKeyListener(this);
  }

  /**
   * Focus events carry no position or key data, so only time, data and display are copied.
   */
  private Event fromFocusEvent(FocusEvent e) {
    Event event = new Event();
    event.time = e.time;
    // make sure the new event is sent from the parent
    event.widget = parent;
    event.data = e.data;
    event.display = e.display;
    return event;
  }

  /**
   * Coordinates are copied unchanged, so x and y stay relative to the child control, not to the
   * parent.
   */
  private Event fromMouseEvent(MouseEvent e) {
    Event event = new Event();
    // make sure the new event is sent from the parent
    event.widget = parent;
    event.button = e.button;
    event.display = e.display;
    event.data = e.data;
    event.count = e.count;
    event.stateMask = e.stateMask;
    event.time = e.time;
    event.x = e.x;
    event.y = e.y;
    return event;
  }

  private Event fromKeyEvent(KeyEvent e) {
    Event event = new Event();
    // make sure the new event is sent from the parent
    event.widget = parent;
    event.character = e.character;
    event.data = e.data;
    event.display = e.display;
    event.keyCode = e.keyCode;
    // The copy takes the original doit, but a parent listener changing it does not write back to
    // e.
    event.doit = e.doit;
    event.stateMask = e.stateMask;
    event.time = e.time;
    return event;
  }

  /**
   * Each callback maps its typed event to an untyped constant, for example focusGained to
   * SWT.FocusIn, mouseHover to SWT.MouseHover and keyPressed to SWT.KeyDown.
   */
  public void focusGained(FocusEvent e) {
    parent.notifyListeners(SWT.FocusIn, fromFocusEvent(e));
  }

  public void focusLost(FocusEvent e) {
    parent.notifyListeners(SWT.FocusOut, fromFocusEvent(e));
  }

  public void mouseDoubleClick(MouseEvent e) {
    parent.notifyListeners(SWT.MouseDoubleClick, fromMouseEvent(e));
  }

  public void mouseDown(MouseEvent e) {
    parent.notifyListeners(SWT.MouseDown, fromMouseEvent(e));
  }

  public void mouseUp(MouseEvent e) {
    parent.notifyListeners(SWT.MouseUp, fromMouseEvent(e));
  }

  public void mouseMove(MouseEvent e) {
    parent.notifyListeners(SWT.MouseMove, fromMouseEvent(e));
  }

  public void mouseEnter(MouseEvent e) {
    parent.notifyListeners(SWT.MouseEnter, fromMouseEvent(e));
  }

  public void mouseExit(MouseEvent e) {
    parent.notifyListeners(SWT.MouseExit, fromMouseEvent(e));
  }

  public void mouseHover(MouseEvent e) {
    parent.notifyListeners(SWT.MouseHover, fromMouseEvent(e));
  }

  public void keyPressed(KeyEvent e) {
    parent.notifyListeners(SWT.KeyDown, fromKeyEvent(e));
  }

  public void keyReleased(KeyEvent e) {
    parent.notifyListeners(SWT.KeyUp, fromKeyEvent(e));
  }

  /**
   * Undoes bubbleFrom for one control; the control itself stays alive.
   */
  public void dispose(Control control) {
    control.removeFocusListener(this);
    control.removeMouseListener(this);
    control.removeMouseMoveListener(this);
    control.removeMouseTrackListener(this);
    control.removeKeyListener(this);
  }

}
