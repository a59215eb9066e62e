// Stand-in for the maker's utility library, which cannot be had: the logger interface the agent core writes to.
package com.fenvetra.ee.util.logging;

public interface ILogger {
    void debug(String msg);

    void debug(String msg, Throwable t);

    void info(String msg);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String msg, Throwable t);

    void fatal(String msg);

    void fatal(String msg, Throwable t);

    void trace(String msg);

    void trace(String msg, Throwable t);

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isTraceEnabled();
}
