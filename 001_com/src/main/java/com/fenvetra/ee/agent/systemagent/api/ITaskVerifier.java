package com.fenvetra.ee.agent.systemagent.api;

import java.util.Map;

/**
 * Checks after a task has run whether it did what was asked.
 */
public interface ITaskVerifier {

    boolean verify(Map<String, String> taskArguments);
}
