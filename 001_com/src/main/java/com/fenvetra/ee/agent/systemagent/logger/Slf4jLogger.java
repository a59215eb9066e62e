package com.fenvetra.ee.agent.systemagent.logger;

import com.fenvetra.ee.util.logging.Slf4JLogger;

import org.slf4j.Logger;

/**
 * The agent ILogger over an slf4j Logger, under the name the agent's own classes use.
 */
public class Slf4jLogger extends Slf4JLogger {

    public Slf4jLogger(Logger logger) {
        super(logger);
    }
}
