/*
 * Lets a view be attached to and detached from a driver; NONE does nothing for either.
 */
package com.thoughtworks.twist.eclipse.ui.views.execution;

public interface ExecutionViewDriver {

    ExecutionViewDriver NONE = new ExecutionViewDriver() {

        public void unRegister() {

        }

        public void register(View view) {

        }
    };

    void register(View view);

    public void unRegister();
}
