package com.fenvetra.ee.agent.systemagent.api;

import java.util.Map;

/**
 * Collects the named output properties a task reports.
 */
public interface IOutputPropertyGatherer {

    Map<String, String> getProperties();

    void setProperty(String name, String value);
}
