// Stand-in for the maker's utility library, which cannot be had: the agent's log levels.
package com.fenvetra.ee.util.logging;

public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
