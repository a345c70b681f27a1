/*
 * Immutable value that pairs a task id with its summary; the static newTask factory does exactly
 * what the constructor does.
 */
package com.thoughtworks.twist.eclipse.core.tasks;

public class Task {
    private final String summary;
    private final String taskId;

    public static Task newTask(String taskId, String summary) {
        return new Task(taskId, summary);
    }

    public Task(String taskId, String summary) {
        this.taskId = taskId;
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getTaskId() {
        return taskId;
    }
}
