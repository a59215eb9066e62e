// Stand-in for the maker's controller API library, which cannot be had: the outcome of a task run.
package com.fenvetra.ee.controller.api.constants;

public enum TaskExecutionStatus {
    SUCCESSFUL,
    FAILED,
    TIMEDOUT
}
