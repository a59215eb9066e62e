/*
 * Holds the per-task settings that task execution reads: a working directory, a logger and
 * optional extra classpath entries.
 */
package com.fenvetra.ee.agent.systemagent.api;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskExecutionContext {

    private Logger logger;
    private String taskDir;
    private String[] additionalClasspathEntries;

    public TaskExecutionContext() {
        // The logger is fixed to this class's name and has no setter.
        this.logger = LogManager.getLogger(TaskExecutionContext.class.getName());
    }

    public String getTaskDir() {
        return taskDir;
    }

    public void setTaskDir(String taskDir) {
        this.taskDir = taskDir;
    }

    public Logger getLogger() {
        return logger;
    }

    public String[] getAdditionalClasspathEntries() {
        // Returns a copy, so callers cannot change the stored entries; null stays null.
        return additionalClasspathEntries == null ? null : additionalClasspathEntries.clone();
    }

    public void setAdditionalClasspathEntries(String[] additionalClasspathEntries) {
        // Stores a copy, so later changes to the caller's array do not reach the task.
        this.additionalClasspathEntries = additionalClasspathEntries == null ? null : additionalClasspathEntries.clone();

    }
}
