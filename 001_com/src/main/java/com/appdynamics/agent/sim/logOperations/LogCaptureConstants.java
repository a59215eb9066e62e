/*
 * Shared log-capture constants: factors turning minutes into milliseconds (5 × 60 × 1000 =
 * 300000), one-minute reaper timing, a five-minute default and the start message.
 */
package com.appdynamics.agent.sim.logOperations;

public interface LogCaptureConstants
{
    /* CONSTANTS */
    int INVALID_OPERATION = -1;

    int SECONDS_IN_MIN = 60;
    int MILLISECONDS_IN_SECOND = 1000;

    int REAPER_THREAD_INITIAL_DELAY_MS = 60000;
    int REAPER_THREAD_PERIOD_MS = 60000;

    String LOG_CAPTURE_STARTED = "Capture log operation started for logger [%s], logLevel [%s], for [%d] mins.";
    int DEFAULT_DURATION_IN_MINS = 5;
}
