/*
 * Exposes two text values: the full text and an active text.
 */
package com.thoughtworks.twist.eclipse.core.widgets;

public interface TextContainer {

  String getText();

  String getActiveText();

}
