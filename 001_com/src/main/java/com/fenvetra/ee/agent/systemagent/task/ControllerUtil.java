/*
 * Sends task execution status and captured stdout and stderr text to the controller. Each call
 * builds a fresh request from the host, port and machine id given at construction, fills it and
 * sends it. No other state is kept between calls, and nothing is returned.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;
import com.fenvetra.ee.rest.controller.request.TaskExecutionStatusRequest;
import com.fenvetra.ee.rest.controller.request.TaskOutputCaptureRequest;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ControllerUtil {

    public static final String INSTANCE_ID = "<instance-id>";
    public static final String TASK_EXECUTION_ID = "<task-execution-id>";
    private String machineInstanceID;
    private String controllerHost;
    private int controllerPort;
    private static Logger logger = LogManager.getLogger(ControllerUtil.class.getName());


    public ControllerUtil(String controllerHost, int controllerPort, String machineID) {
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        machineInstanceID = machineID;
    }


    /**
     * status must be non-null, since it is logged with toString before anything else. A null
     * output is simply not set on the request.
     */
    public void sendExecutionStatus(String taskID, String output, TaskExecutionStatus status, boolean taskStarted, Map<String, String> outputProperties) {
        logger.info("Sending task status to controller [TaskID: " + taskID + "] -" + status.toString());
        TaskExecutionStatusRequest taskExecutionStatusRequest = new TaskExecutionStatusRequest(controllerHost, controllerPort,
                machineInstanceID, taskID, new Log4JLogger(logger));
        if (output != null) {
            taskExecutionStatusRequest.setOutput(output);
        }
        // taskStarted selects between the started and could-not-start markers; exactly one of them
        // is set on every request.
        if (taskStarted) {
            taskExecutionStatusRequest.setTaskStarted();
        } else {
            taskExecutionStatusRequest.setTaskCouldNotStart();
        }

        // Output properties are sent only with SUCCESSFUL status; for any other status the map is
        // ignored.
        if (status == TaskExecutionStatus.SUCCESSFUL) {
            taskExecutionStatusRequest.setOutputProperties(outputProperties);
        }
        taskExecutionStatusRequest.setStatus(status);
        taskExecutionStatusRequest.sendRequest();
    }

    /**
     * The whole output is logged at info before sending. The request is built with its error flag
     * false and the text added as the out stream; the stderr method below mirrors this with true
     * and the err stream.
     */
    public void sendStdOutStreamDataForTask(String taskID, String output) {
        logger.info("Sending stdout to controller [TaskID: " + taskID + "] -\n" + output);
        TaskOutputCaptureRequest outputRequest = new TaskOutputCaptureRequest(controllerHost, controllerPort,
                machineInstanceID, taskID, false, new Log4JLogger(logger));
        outputRequest.addOutStream(output);
        // The timestamp is taken when the request is built, not when the output was produced.
        outputRequest.setTimeStamp(ClockUtils.getCurrentTime());

        outputRequest.sendRequest();
    }

    public void sendStdErrStreamDataForTask(String taskID, String output) {
        logger.info("Sending stderr to controller [TaskID: " + taskID + "] -\n" + output);
        TaskOutputCaptureRequest outputRequest = new TaskOutputCaptureRequest(controllerHost, controllerPort,
                machineInstanceID, taskID, true, new Log4JLogger(logger));
        outputRequest.addErrStream(output);
        outputRequest.setTimeStamp(ClockUtils.getCurrentTime());

        outputRequest.sendRequest();
    }

}
