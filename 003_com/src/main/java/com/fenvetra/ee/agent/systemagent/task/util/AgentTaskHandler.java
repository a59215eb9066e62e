/*
 * Serves the controller's task requests. handleTaskGetRequest passes the exact execution URI to
 * executeTask; any other URI is treated as a question about whether a task directory exists.
 * executeTask parses the request body into a TaskExecuteRequest and builds metadata that points at
 * the platform script inside the task directory. It then checks that the directory sits directly
 * in the tasks root before it creates the ExecTask and hands it to TaskExecuter. A ControllerUtil
 * built per execution carries status reports back to the controller.
 */
package com.fenvetra.ee.agent.systemagent.task.util;

import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.agent.systemagent.task.ControllerUtil;
import com.fenvetra.ee.agent.systemagent.task.ExecTask;
import com.fenvetra.ee.agent.systemagent.task.TaskExecuter;
import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;
import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.agent.request.TaskExecuteRequest;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.ExecTaskType;
import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.httpclient.HttpOperation;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;

/**
 * Answers the controller's questions about the task packages installed under the tasks root
 * directory, one directory per task, and runs them: a task execution request
 * ({@link TaskExecuteRequest}) runs the task directory's run.sh (run.bat on Windows) with the
 * request's arguments, and the task's output and status go to the controller.
 */
public class AgentTaskHandler {

    private static final ILogger logger = new Log4JLogger(LogManager.getLogger(AgentTaskHandler.class.getName()));

    private static final String TASK_EXECUTION_URI = "/systemagent/controlchannel/taskexecution";
    /**
     * Chosen once, when the class loads, from the os.name property; a missing property reads as an
     * empty string, so run.sh is used.
     */
    private static final String TASK_SCRIPT = System.getProperty("os.name", "").startsWith("Windows") ? "run.bat" : "run.sh";

    private final String tasksRootDir;
    private final String controllerHost;
    private final int controllerPort;
    private final String machineInstanceID;

    /**
     * Host, port and machine ID are passed into every TaskExecuteRequest and ControllerUtil this
     * handler builds, and they appear in the not-found debug log.
     */
    public AgentTaskHandler(String tasksRootDir, String controllerHost, int controllerPort, String machineInstanceID) {
        this.tasksRootDir = tasksRootDir;
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineInstanceID = machineInstanceID;
    }

    /**
     * The task name is the last segment of the URI, so "/systemagent/controlchannel/task/backup"
     * asks about the directory "backup" under the tasks root.
     */
    public void handleTaskGetRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Matched exactly, and before the last-segment lookup; otherwise the execution URI would
        // be answered as a query for a task named taskexecution.
        if (uri.equals(TASK_EXECUTION_URI)) {
            executeTask(uri, request, response);
            return;
        }
        // If the URI has no slash, lastIndexOf gives -1 and the whole URI becomes the task name; a
        // trailing slash gives an empty name.
        String taskName = uri.substring(uri.lastIndexOf('/') + 1);
        File taskDir = new File(tasksRootDir, taskName);
        // An empty name is rejected outright instead of being looked up as a child path of the
        // root.
        if (!taskName.isEmpty() && taskDir.isDirectory()) {
            RESTResponse.sendSuccessResponse(response, "Found task [" + taskName + "] in [" + tasksRootDir + "]", logger);
        } else {
            // The controller and machine details go only to the debug log; the caller gets just
            // the task name.
            logger.debug("Task [" + taskName + "] not found in [" + tasksRootDir + "] for machine [" + machineInstanceID
                    + "] of controller [" + controllerHost + ":" + controllerPort + "]");
            RESTResponse.sendFailureResponse(response, "Could not find task [" + taskName + "]", logger);
        }
    }

    /**
     * A task that cannot start is reported to the controller as failed and not started.
     */
    private void executeTask(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        HttpExecutionRequest executionRequest = new HttpExecutionRequest(HttpOperation.GET, uri);
        // Reads the whole servlet body into memory, because TaskExecuteRequest parses the
        // HttpExecutionRequest and not the servlet stream.
        executionRequest.setBody(request.getInputStream().readAllBytes(), request.getContentType());
        TaskExecuteRequest taskRequest;
        try {
            taskRequest = new TaskExecuteRequest(executionRequest, logger, tasksRootDir, controllerHost, controllerPort);
        } catch (RequestReadException e) {
            // Nothing is reported to the controller here, because no execution ID is known until
            // the request has been parsed.
            RESTResponse.sendFailureResponse(response, "Could not read the task execution request: " + e.getMessage(), logger);
            return;
        }
        String taskName = taskRequest.getTaskName();
        String taskID = taskRequest.getTaskExecutionId();
        ControllerUtil controllerUtil = new ControllerUtil(controllerHost, controllerPort, machineInstanceID);
        // String.valueOf turns a null name into "null" so the File can still be built; the null
        // check below then rejects it.
        File taskDir = new File(tasksRootDir, String.valueOf(taskName));
        ExecTaskMetaData taskMetaData = new ExecTaskMetaData();
        taskMetaData.setName(taskName);
        taskMetaData.setTaskDir(taskDir.getPath());
        taskMetaData.setExecTaskType(ExecTaskType.FILE);
        taskMetaData.setFilePath(TASK_SCRIPT);
        taskMetaData.setWaitForProcessExit(true);
        ExecTask task;
        try {
            // The canonical-parent check means the resolved directory must be an immediate child
            // of the tasks root. With root /opt/tasks, the name ../x resolves to /opt/x, whose
            // parent is /opt, and the name a/b has the parent /opt/tasks/a. Both throw.
            if (taskName == null || !taskDir.isDirectory()
                    || !taskDir.getCanonicalFile().getParentFile().equals(new File(tasksRootDir).getCanonicalFile())) {
                throw new TaskInstantiationException("No task [" + taskName + "] in [" + tasksRootDir + "]");
            }
            task = new ExecTask(taskMetaData, taskRequest.getTaskArguments());
        } catch (TaskInstantiationException e) {
            // The failure is sent to the controller under the request's execution ID and also
            // returned to the HTTP caller, so both sides see it.
            controllerUtil.sendExecutionStatus(taskID, e.getMessage(), TaskExecutionStatus.FAILED, false, null);
            RESTResponse.sendFailureResponse(response, "Could not start task [" + taskName + "]: " + e.getMessage(), logger);
            return;
        }
        TaskExecutionContext context = new TaskExecutionContext();
        context.setTaskDir(taskDir.getPath());
        // The arguments go to TaskExecuter again, alongside the task already built with them,
        // together with the output properties and the per-execution controller client.
        TaskExecuter.execute(task, taskID, taskRequest.getTaskArguments(), taskRequest.getOutputProperties(), context, controllerUtil);
        // The success answer is written only after TaskExecuter.execute returns.
        RESTResponse.sendSuccessResponse(response, "Started task [" + taskName + "] as execution [" + taskID + "]", logger);
    }
}
