// Stand-in for the maker's task library, which cannot be had: whether an executable task runs a script file or a system command.
package com.fenvetra.ee.task;

public enum ExecTaskType {
    FILE,
    COMMAND
}
