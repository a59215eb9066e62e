package com.fenvetra.ee.agent.systemagent.api;

/**
 * Receives the lines read from a stream while it stays active.
 */
public interface IStreamConsumer {

    void consumeLine(String line);

    boolean isActive();
}
