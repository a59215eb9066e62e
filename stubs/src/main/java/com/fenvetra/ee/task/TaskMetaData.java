// Stand-in for the maker's task library, which cannot be had: what a monitor's task.xml says about one task.
package com.fenvetra.ee.task;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public abstract class TaskMetaData {
    private String name;
    private String description;
    private String taskDir;

    public abstract TaskType getTaskType();
}
