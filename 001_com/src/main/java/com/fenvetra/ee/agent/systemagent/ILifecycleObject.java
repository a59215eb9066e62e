package com.fenvetra.ee.agent.systemagent;

/**
 * Something the controller can stop from reporting and start again.
 */
public interface ILifecycleObject {

    void lifecycleStart();

    void lifecycleStop();
}
