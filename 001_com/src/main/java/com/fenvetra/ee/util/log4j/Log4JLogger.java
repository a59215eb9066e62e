/*
 * Adapts a Log4j 2 logger to the project's ILogger interface. Every level method, with or without
 * a throwable, and every level check is forwarded unchanged to the wrapped logger, so Log4j's
 * configured level does all the filtering.
 */
package com.fenvetra.ee.util.log4j;

import org.apache.logging.log4j.Logger;

public class Log4JLogger implements com.fenvetra.ee.util.logging.ILogger {
	
	/**
	 * Set once in the constructor. If it is null, every call throws NullPointerException.
	 */
	private Logger baseLogger;
	
	public Log4JLogger(Logger baseLogger) {
		this.baseLogger = baseLogger;
	}
	
	public void debug(String msg) {
		baseLogger.debug(msg);
	}

	public void debug(String msg, Throwable t) {
		baseLogger.debug(msg, t);
	}

	public void error(String msg) {
		baseLogger.error(msg);
	}

	public void error(String msg, Throwable t) {
		baseLogger.error(msg, t);
	}

	public void fatal(String msg) {
		baseLogger.fatal(msg);
	}

	public void fatal(String msg, Throwable t) {
		baseLogger.fatal(msg, t);
	}

	public void info(String msg) {
		baseLogger.info(msg);
	}

	public void info(String msg, Throwable t) {
		baseLogger.info(msg, t);
	}

	public void trace(String msg) {
		baseLogger.trace(msg);
	}

	public void trace(String msg, Throwable t) {
		baseLogger.trace(msg, t);
	}

	public void warn(String msg) {
		baseLogger.warn(msg);
	}

	public void warn(String msg, Throwable t) {
		baseLogger.warn(msg, t);
	}

	public boolean isDebugEnabled() {
		return baseLogger.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return baseLogger.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return baseLogger.isTraceEnabled();
	}
	
	
	
}
