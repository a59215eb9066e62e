/*
 * Contract for the registration lifecycle, satisfied by RegistrationTask; constants fix a
 * 120-second threshold and a count of five.
 */
package com.appdynamics.agent.sim.registration;

import java.util.concurrent.TimeUnit;

public interface IRegistrationTaskManager {
    long THRESHOLD_TIME_MILLIS = TimeUnit.SECONDS.toMillis(120);
    long THRESHOLD_TIMEOUT_COUNT = 5;
    boolean isScheduled();
    void restartRegistrationLifecycle();
    long getLastSuccessfulRegistrationTimestamp();
    boolean isRegistrationResilienceEnabled();
}
