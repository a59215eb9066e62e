/*
 * Passes each ILogger call straight to the wrapped log4j2 core Logger. Levels cross between
 * ADLevel and log4j2 by constant name, which works because each ADLevel name is also a standard
 * log4j2 level name. setLevel goes through Configurator by logger name, while additivity and
 * appenders are set on the core Logger object itself.
 */
package com.fenvetra.ee.agent.util.log4j;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * IADLogger over a log4j2 core Logger. Level changes go to the logger's configuration, so they
 * survive the logger context updating its loggers.
 */
public class Log4J2Logger implements IADLogger {

    private final Logger logger;

    public Log4J2Logger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void debug(String msg) {
        logger.debug(msg);
    }

    @Override
    public void debug(String msg, Throwable t) {
        logger.debug(msg, t);
    }

    @Override
    public void info(String msg) {
        logger.info(msg);
    }

    @Override
    public void info(String msg, Throwable t) {
        logger.info(msg, t);
    }

    @Override
    public void trace(String msg) {
        logger.trace(msg);
    }

    @Override
    public void trace(String msg, Throwable t) {
        logger.trace(msg, t);
    }

    @Override
    public void fatal(String msg) {
        logger.fatal(msg);
    }

    @Override
    public void fatal(String msg, Throwable t) {
        logger.fatal(msg, t);
    }

    @Override
    public void warn(String msg) {
        logger.warn(msg);
    }

    @Override
    public void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    @Override
    public void error(String msg) {
        logger.error(msg);
    }

    @Override
    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public String getName() {
        return logger.getName();
    }

    @Override
    public void setLevel(ADLevel level) {
        // Level.toLevel falls back to DEBUG for a name it does not know; each ADLevel name is a
        // log4j2 level, so WARN maps to Level.WARN.
        Configurator.setLevel(logger.getName(), Level.toLevel(level.name()));
    }

    @Override
    public ADLevel getLevel() {
        // valueOf throws IllegalArgumentException if the logger's level has a name with no ADLevel
        // constant, such as a custom level.
        return ADLevel.valueOf(logger.getLevel().name());
    }

    @Override
    public void setAdditivity(boolean additivity) {
        // Set on the core Logger object, unlike setLevel, which goes through Configurator.
        logger.setAdditive(additivity);
    }

    /**
     * Not declared by IADLogger, so callers need this concrete type to attach an appender.
     */
    public void addAppender(Appender appender) {
        logger.addAppender(appender);
    }
}
