package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Logger for the agent's boot, usable before its logging is set up.
 */
public interface IAgentBootLogger {

    void warn(String message);
}
