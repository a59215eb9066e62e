// Stand-in for the maker's task library, which cannot be had: the description of a task that runs a script or command.
package com.fenvetra.ee.task;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class ExecTaskMetaData extends TaskMetaData {
    private ExecTaskType execTaskType;
    private String filePath;
    private String commandName;
    private String methodName;
    private String argsPattern;
    private String workingDir;
    private boolean waitForProcessExit;

    @Override
    public TaskType getTaskType() {
        return TaskType.EXECUTABLE;
    }
}
