/*
 * Exposes a Log4JLogger through the IADLogger interface. The String and Object message methods at
 * every level forward to the wrapped logger, and Object messages are converted with
 * String.valueOf. The parameterised trace and debug methods, the ADLevel log methods, appender
 * management and the level and additivity setters do nothing. The name is always empty and
 * getLevel always reports OFF. isErrorEnabled, isFatalEnabled and isWarnEnabled always return
 * false, while the debug, info and trace checks come from the wrapped logger.
 */
package com.fenvetra.ee.util.log4j;

import com.fenvetra.ee.agent.util.log4j.ADLevel;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

public class Log4JLoggerAdapter implements IADLogger {

    private final Log4JLogger log4JLogger;
    private final String EMPTY_STRING = "";

    public Log4JLoggerAdapter(Log4JLogger log4JLogger) {
        this.log4JLogger = log4JLogger;
    }

    @Override
    public void debug(String msg) {
        log4JLogger.debug(msg);
    }

    public void debug(String msg, Throwable t) {
        log4JLogger.debug(msg, t);
    }

    @Override
    public void error(String msg) {
        log4JLogger.error(msg);
    }

    @Override
    public void error(String msg, Throwable t) {
        log4JLogger.error(msg, t);
    }

    public void fatal(String msg) {
        log4JLogger.fatal(msg);
    }

    public void fatal(String msg, Throwable t) {
        log4JLogger.fatal(msg, t);
    }

    @Override
    public void info(String msg) {
        log4JLogger.info(msg);
    }

    public void info(String msg, Throwable t) {
        log4JLogger.info(msg, t);
    }

    @Override
    public void trace(String msg) {
        log4JLogger.trace(msg);
    }

    public void trace(String msg, Throwable t) {
        log4JLogger.trace(msg, t);
    }

    @Override
    public void warn(String msg) {
        log4JLogger.warn(msg);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log4JLogger.warn(msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return log4JLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log4JLogger.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return log4JLogger.isTraceEnabled();
    }

    @Override
    public String getName() {
        // The name is not taken from the wrapped logger, so every adapter reports the same empty
        // string.
        return EMPTY_STRING;
    }

    /**
     * String.valueOf turns a null message into the text "null" rather than failing.
     */
    public void trace(Object message) {
        log4JLogger.trace(String.valueOf(message));
    }

    public void trace(Object message, Throwable t) {
        log4JLogger.trace(String.valueOf(message), t);
    }

    /**
     * Neither the pattern nor the arguments reach the wrapped logger, so parameterised trace and
     * debug messages produce no output.
     */
    public void traceParams(String s, Object... objects) {

    }

    public void debug(Object message) {
        log4JLogger.debug(String.valueOf(message));
    }

    public void debug(Object message, Throwable t) {
        log4JLogger.debug(String.valueOf(message), t);
    }

    public void debugParams(String s, Object... objects) {

    }

    public void info(Object message) {
        log4JLogger.info(String.valueOf(message));
    }

    public void info(Object message, Throwable t) {
        log4JLogger.info(String.valueOf(message), t);
    }

    public void warn(Object message) {
        log4JLogger.warn(String.valueOf(message));
    }

    public void warn(Object message, Throwable t) {
        log4JLogger.warn(String.valueOf(message), t);
    }

    public void error(Object message) {
        log4JLogger.error(String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
        log4JLogger.error(String.valueOf(message), t);
    }

    public void fatal(Object message) {
        log4JLogger.fatal(String.valueOf(message));
    }

    public void fatal(Object message, Throwable t) {
        log4JLogger.fatal(String.valueOf(message), t);
    }

    /**
     * Both ADLevel-based log methods produce no output at any level.
     */
    public void log(ADLevel level, Object message) {

    }

    public void log(ADLevel level, Object message, Throwable t) {

    }

    /**
     * These three return false whatever the wrapped logger's level is, unlike the debug, info and
     * trace checks, so code that checks them first will not log at error, fatal or warn.
     */
    public boolean isErrorEnabled() {
        return false;
    }

    public boolean isFatalEnabled() {
        return false;
    }

    public boolean isWarnEnabled() {
        return false;
    }

    /**
     * Appenders cannot be changed through this adapter, so Log4j's own configuration alone decides
     * where output goes.
     */
    public void addAppender(Object o) {

    }

    public void removeAppender(Object o) {

    }

    public void removeAllAppenders() {

    }

    @Override
    public void setLevel(ADLevel level) {

    }

    /**
     * Reports OFF whatever the wrapped logger's real level is, and setLevel above does not change
     * that.
     */
    @Override
    public ADLevel getLevel() {
        return ADLevel.OFF;
    }

    @Override
    public void setAdditivity(boolean b) {

    }
}
