// Stand-in for the maker's instrumentation library, which cannot be had: hands out SDK loggers backed by log4j2.
package com.appdynamics.instrumentation.sdk.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggerFactory {

    private static final LoggerFactory INSTANCE = new LoggerFactory();

    public static LoggerFactory getInstance() {
        return INSTANCE;
    }

    public ISDKLogger getNewLogger(String name) {
        Logger logger = LogManager.getLogger(name);
        return new ISDKLogger() {
            @Override
            public boolean isDebugEnabled() {
                return logger.isDebugEnabled();
            }

            @Override
            public void debug(String message) {
                logger.debug(message);
            }

            @Override
            public void info(String message) {
                logger.info(message);
            }
        };
    }
}
