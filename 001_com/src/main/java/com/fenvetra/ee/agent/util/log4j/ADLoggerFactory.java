package com.fenvetra.ee.agent.util.log4j;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

/**
 * Hands out the agent's loggers by name. The agent logs through log4j2.
 */
public final class ADLoggerFactory {

    private ADLoggerFactory() {
    }

    public static IADLogger getLogger(String name) {
        return new Log4J2Logger(getContext().getLogger(name));
    }

    public static boolean isIsLog4J2() {
        return true;
    }

    /**
     * @return the logger of that name, or null when no such logger has been created yet
     */
    public static IADLogger exists(String name) {
        LoggerContext context = getContext();
        return context.hasLogger(name) ? new Log4J2Logger(context.getLogger(name)) : null;
    }

    private static LoggerContext getContext() {
        return (LoggerContext) LogManager.getContext(false);
    }
}
