package com.fenvetra.ee.agent.systemagent.api;

import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;

import java.util.Map;

/**
 * A unit of work run by the agent: a monitor's init or run task, or a task sent by the controller.
 */
public interface ITask {

    TaskOutput execute(Map<String, String> taskArguments, TaskExecutionContext taskContext) throws TaskExecutionException;

    void stop();
}
