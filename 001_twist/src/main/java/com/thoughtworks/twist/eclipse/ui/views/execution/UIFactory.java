/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

public class UIFactory {
}
