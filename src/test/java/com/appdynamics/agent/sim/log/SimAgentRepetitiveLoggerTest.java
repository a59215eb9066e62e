/*
 * Checks that SimAgentRepetitiveLogger, built from SimAgentRepetitiveLoggingModule, logs each
 * message template a limited number of times. The limit and turnover come from two system
 * properties. A proxy Logger records the method name and the template, not the formatted text, so
 * "disk {} is full" counts as one template for every disk. Left unset, each template logs once; a
 * limit of 2 lets two through, and a turnover of 0 lets all six through.
 */
package com.appdynamics.agent.sim.log;

import com.google.inject.Guice;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SimAgentRepetitiveLoggerTest {
    private static final String LIMIT = "appdynamics.machine.agent.repetitiveLogging.messageLimit";
    private static final String TURNOVER = "appdynamics.machine.agent.repetitiveLogging.turnoverTimeInMinutes";

    private final List<String> logged = new ArrayList<>();
    /**
     * Records only the method name and first argument, the template, for every Logger call.
     */
    private final Logger logger = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] {Logger.class},
            (proxy, method, args) -> {
                logged.add(method.getName() + " " + args[0]);
                return null;
            });

    /**
     * Cleared after each test so the properties don't reach other tests.
     */
    @AfterEach
    void clearProperties() {
        System.clearProperty(LIMIT);
        System.clearProperty(TURNOVER);
    }

    @Test
    void eachMessageTemplateIsLoggedAtMostTheLimitTimesPerTurnover() {
        logThreeTimes();
        assertEquals(List.of("warn disk {} is full", "error no network"), logged);

        logged.clear();
        System.setProperty(LIMIT, "2");
        logThreeTimes();
        assertEquals(List.of("warn disk {} is full", "error no network", "warn disk {} is full", "error no network"), logged);

        logged.clear();
        System.setProperty(TURNOVER, "0");
        logThreeTimes();
        assertEquals(6, logged.size());
    }

    private void logThreeTimes() {
        // A fresh logger each round, so no counts carry over from an earlier round.
        SimAgentRepetitiveLogger repetitiveLogger =
                Guice.createInjector(new SimAgentRepetitiveLoggingModule()).getInstance(SimAgentRepetitiveLogger.class);
        for (int disk = 0; disk < 3; disk++) {
            repetitiveLogger.warn(logger, "disk {} is full", disk);
            repetitiveLogger.error(logger, "no network");
        }
    }
}
