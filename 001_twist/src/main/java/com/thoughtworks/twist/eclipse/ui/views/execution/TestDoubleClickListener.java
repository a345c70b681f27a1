/*
 * Empty marker interface that declares no methods.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

public interface TestDoubleClickListener {
    
}
