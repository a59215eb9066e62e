/*
 * Adapts an SLF4J-backed Slf4JLogger to the agent's IADLogger interface so that code written
 * against IADLogger can log through it. Calls that carry a message at trace, debug, info, warn,
 * error or fatal level are forwarded to the wrapped logger, with Object messages first turned into
 * text. Level control, appender management, additivity and the parameterized
 * traceParams/debugParams/log(ADLevel, ...) calls are accepted but have no effect, and getLevel
 * reports ADLevel.OFF.
 */
package com.fenvetra.ee.agent.systemagent.logger;

import com.fenvetra.ee.agent.util.log4j.ADLevel;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.logging.Slf4JLogger;

public class Slf4JLoggerAdapter implements IADLogger {

    /**
     * The one logger that every forwarding method writes to. It is set once by the constructor and
     * never replaced, so a null passed in only surfaces as a NullPointerException on the first
     * logging call.
     */
    private final Slf4JLogger slf4JLogger;

    public Slf4JLoggerAdapter(Slf4JLogger slf4JLogger) {
        this.slf4JLogger = slf4JLogger;
    }

    @Override
    public void debug(String message) {
        // The String overloads pass the message through unchanged, together with the throwable
        // where one is given.
        slf4JLogger.debug(message);
    }

    public void debug(String message, Throwable throwable) {
        slf4JLogger.debug(message, throwable);
    }

    @Override
    public void error(String message) {
        slf4JLogger.error(message);
    }

    @Override
    public void error(String message, Throwable throwable) {
        slf4JLogger.error(message, throwable);
    }

    public void fatal(String message) {
        slf4JLogger.fatal(message);
    }

    public void fatal(String message, Throwable throwable) {
        slf4JLogger.fatal(message, throwable);
    }

    @Override
    public void info(String message) {
        slf4JLogger.info(message);
    }

    public void info(String message, Throwable throwable) {
        slf4JLogger.info(message, throwable);
    }

    @Override
    public void trace(String message) {
        slf4JLogger.trace(message);
    }

    public void trace(String message, Throwable throwable) {
        slf4JLogger.trace(message, throwable);
    }

    @Override
    public void warn(String message) {
        slf4JLogger.warn(message);
    }

    @Override
    public void warn(String message, Throwable throwable) {
        slf4JLogger.warn(message, throwable);
    }

    @Override
    public boolean isDebugEnabled() {
        return slf4JLogger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return slf4JLogger.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return slf4JLogger.isTraceEnabled();
    }

    private final String EMPTY_STRING = "";

    @Override
    public String getName() {
        return EMPTY_STRING;
    }

    /**
     * String.valueOf turns a null object into the text "null", so a null message reaches the
     * wrapped logger as that text instead of failing here.
     */
    public void trace(Object object) {
        slf4JLogger.trace(String.valueOf(object));
    }

    public void trace(Object object, Throwable throwable) {
        slf4JLogger.trace(String.valueOf(object), throwable);
    }

    /**
     * The format string and arguments are discarded, so a caller using this method gets no output
     * at trace level.
     */
    public void traceParams(String msg, Object... objects) {
        /* NOP */
    }

    public void debug(Object object) {
        slf4JLogger.debug(String.valueOf(object));
    }

    public void debug(Object object, Throwable throwable) {
        slf4JLogger.debug(String.valueOf(object), throwable);
    }

    public void debugParams(String msg, Object... objects) {
        /* NOP */
    }

    /**
     * Level-based logging through ADLevel writes nothing. Callers that need output must use the
     * level-specific methods.
     */
    public void log(ADLevel level, Object message) {
        /* NOP */
    }

    public void log(ADLevel level, Object message, Throwable throwable) {
        /* NOP */
    }

    public void info(Object object) {
        slf4JLogger.info(String.valueOf(object));
    }

    public void info(Object object, Throwable throwable) {
        slf4JLogger.info(String.valueOf(object), throwable);
    }

    public void warn(Object object) {
        slf4JLogger.warn(String.valueOf(object));
    }

    public void warn(Object object, Throwable throwable) {
        slf4JLogger.warn(String.valueOf(object), throwable);
    }

    public void error(Object object) {
        slf4JLogger.error(String.valueOf(object));
    }

    public void error(Object object, Throwable throwable) {
        slf4JLogger.error(String.valueOf(object), throwable);
    }

    public void fatal(Object object) {
        slf4JLogger.fatal(String.valueOf(object));
    }

    public void fatal(Object object, Throwable throwable) {
        slf4JLogger.fatal(String.valueOf(object), throwable);
    }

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
     * Appender changes are ignored because output destinations belong to the wrapped logger's own
     * configuration.
     */
    public void addAppender(Object appender) {
        /* NOP */
    }

    public void removeAppender(Object appender) {
        /* NOP */
    }

    public void removeAllAppenders() {
        /* NOP */
    }

    /**
     * A level set here is not stored, so getLevel below keeps reporting OFF whatever was passed
     * in.
     */
    @Override
    public void setLevel(ADLevel level) {
        /* NOP */
    }

    @Override
    public ADLevel getLevel() {
        return ADLevel.OFF;
    }

    @Override
    public void setAdditivity(boolean additivity) {
        /* NOP */
    }
}
