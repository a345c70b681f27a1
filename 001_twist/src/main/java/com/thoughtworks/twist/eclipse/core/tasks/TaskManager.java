/*
 * Supplies the current list of tasks as Task id and summary pairs.
 */
package com.thoughtworks.twist.eclipse.core.tasks;

import java.util.List;

public interface TaskManager {
    List<Task> getTasks();
}
