// Stand-in for the maker's task library, which cannot be had: the kinds of tasks a monitor runs.
package com.fenvetra.ee.task;

public enum TaskType {
    EXECUTABLE,
    JAVA
}
