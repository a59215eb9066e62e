package com.appdynamics.agent.sdk.impl;

import com.appdynamics.instrumentation.sdk.logging.ISDKLogger;

/**
 * Logger used when the agent has no logger factory: it drops every message.
 */
public class NoOpLogger implements ISDKLogger {

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(String message) {
    }

    @Override
    public void info(String message) {
    }
}
