// Stand-in for the maker's utility library, which cannot be had: a source of agent loggers.
package com.fenvetra.ee.util.logging;

import java.io.IOException;

public interface ILoggerFactory {
    ILogger getLogger(String name);

    void init(LogLevel level, boolean logToFile, String fileName, boolean logToConsole) throws IOException;

    ILogger getLogger(LogLevel level, boolean logToFile, String fileName, boolean logToConsole, String loggerName) throws IOException;

    void setLevel(LogLevel level);
}
