/*
 * Builds the final status report of a task execution as controller request arguments. Each setter
 * only adds arguments; none of them removes an argument added earlier.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Map;

/**
 * Reports how a task execution ended: task-status, task-started (false when the task could not
 * start), the output and one output-property per gathered property (name attribute = property).
 */
public class TaskExecutionStatusRequest extends TaskExecutionRequest {

    public static final String STATUS_SUFFIX = "status";
    public static final String TASK_STATUS = "task-status";
    public static final String TASK_STARTED = "task-started";
    public static final String OUTPUT = "output";
    public static final String OUTPUT_PROPERTY = "output-property";

    public TaskExecutionStatusRequest(String controllerHost, int port, String machineId, String taskExecutionId, ILogger logger) {
        super(controllerHost, port, machineId, taskExecutionId, logger);
        url += STATUS_SUFFIX;
    }

    public void setOutput(String output) {
        addArgumentWithNoAttributes(OUTPUT, output);
    }

    public void setTaskStarted() {
        // task-started carries the text "true" here; setTaskCouldNotStart sends "false" under the
        // same argument name.
        addArgumentWithNoAttributes(TASK_STARTED, Boolean.TRUE.toString());
    }

    public void setTaskCouldNotStart() {
        addArgumentWithNoAttributes(TASK_STARTED, Boolean.FALSE.toString());
    }

    /**
     * A null map adds nothing.
     */
    public void setOutputProperties(Map<String, String> outputProperties) {
        if (outputProperties == null) {
            return;
        }
        for (Map.Entry<String, String> property : outputProperties.entrySet()) {
            // Adds one output-property argument per entry, in the map's iteration order. For
            // example, {"cpu"="4"} gives name cpu and value 4.
            addArgumentWithSingleNameValueAttributeOnly(OUTPUT_PROPERTY, property.getKey(), property.getValue());
        }
    }

    public void setStatus(TaskExecutionStatus status) {
        // Sends the enum constant's name, so renaming a TaskExecutionStatus constant changes the
        // text the controller receives.
        addArgumentWithNoAttributes(TASK_STATUS, status.name());
    }
}
