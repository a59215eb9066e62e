package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

/**
 * Receives every line a managed monitor writes and reports the lines it recognises.
 */
public interface IMonitorOutputHandler {

    void parseAndReportLine(String monitorLine);
}
