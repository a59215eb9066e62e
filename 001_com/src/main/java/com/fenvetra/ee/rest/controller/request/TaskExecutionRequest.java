/*
 * Addresses one task execution on the controller. The client constructor appends the execution id
 * to the inherited URL, and the servlet constructor reads the id back out of the incoming URL
 * path.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

public class TaskExecutionRequest extends AControllerRequest {

    public static final String TASK_EXECUTION_SUFFIX = "taskexecution";
    private String taskExecutionId;

    public TaskExecutionRequest(String controllerHost,
                                int port, String machineId, String taskExecutionId, ILogger logger) {
        super(controllerHost, port, machineId, logger);
        this.taskExecutionId = taskExecutionId;
        // For id 42 this appends "/taskexecution/42/". The trailing slash lets a subclass append
        // more segments and marks the end of the id for the parsing constructor.
        url += ("/" + TASK_EXECUTION_SUFFIX) + "/" + taskExecutionId + "/";
    }

    public TaskExecutionRequest(HttpServletRequest request,
                                ILogger logger) throws RequestReadException {
        super(request, logger);
        // Skips past the prefix, the machine id and the suffix to the first character of the id.
        // The id runs up to the next slash, so a URL with no slash after the id makes substring
        // throw.
        int start = url.indexOf('/', CONTROLLER_URI_PREFIX_LENGTH + getMachineId().length() + TASK_EXECUTION_SUFFIX.length() + 1) + 1;
        this.taskExecutionId = url.substring(start, url.indexOf('/', start));

    }

    public String getTaskExecutionId() {
        return taskExecutionId;
    }
}
