/*
 * Three callbacks that choose between showing all results, only errors or only failures.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

public interface FilterListener {
    void showAll();
    void showErrors();
    void showFailures();
}
