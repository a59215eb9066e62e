package com.fenvetra.ee.agent.util.log4j;

/**
 * Logging levels, from everything to nothing, named as log4j names them.
 */
public enum ADLevel {
    ALL,
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    OFF
}
