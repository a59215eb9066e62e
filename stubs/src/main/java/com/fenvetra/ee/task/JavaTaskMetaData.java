// Stand-in for the maker's task library, which cannot be had: the description of a task that runs a Java class.
package com.fenvetra.ee.task;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class JavaTaskMetaData extends TaskMetaData {
    private String classpath;
    private String implementationClassName;
    private boolean loadJarsInClassPathDirs;

    @Override
    public TaskType getTaskType() {
        return TaskType.JAVA;
    }
}
