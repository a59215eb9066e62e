package com.fenvetra.ee.agent.systemagent.task.util;

import com.fenvetra.ee.rest.RESTResponse;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;

/**
 * Answers the controller's questions about the task packages installed under the tasks root
 * directory, one directory per task.
 */
public class AgentTaskHandler {

    private static final ILogger logger = new Log4JLogger(LogManager.getLogger(AgentTaskHandler.class.getName()));

    private final String tasksRootDir;
    private final String controllerHost;
    private final int controllerPort;
    private final String machineInstanceID;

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
    public void handleTaskGetRequest(String uri, HttpServletResponse response) throws IOException {
        String taskName = uri.substring(uri.lastIndexOf('/') + 1);
        File taskDir = new File(tasksRootDir, taskName);
        if (!taskName.isEmpty() && taskDir.isDirectory()) {
            RESTResponse.sendSuccessResponse(response, "Found task [" + taskName + "] in [" + tasksRootDir + "]", logger);
        } else {
            logger.debug("Task [" + taskName + "] not found in [" + tasksRootDir + "] for machine [" + machineInstanceID
                    + "] of controller [" + controllerHost + ":" + controllerPort + "]");
            RESTResponse.sendFailureResponse(response, "Could not find task [" + taskName + "]", logger);
        }
    }
}
