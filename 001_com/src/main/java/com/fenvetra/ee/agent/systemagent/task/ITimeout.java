package com.fenvetra.ee.agent.systemagent.task;

/**
 * Told when its time limit has passed.
 */
public interface ITimeout {

    void timeOut(long currentTime);
}
