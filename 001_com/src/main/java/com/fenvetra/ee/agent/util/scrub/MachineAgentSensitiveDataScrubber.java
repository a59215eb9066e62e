/*
 * Masks the account access key in an array of JVM arguments, in place.
 */
package com.fenvetra.ee.agent.util.scrub;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MachineAgentSensitiveDataScrubber implements ISensitiveDataScrubber {

    private static final String PROPERTY_MASK = "=****";

    public void scrubSystemProperties(String[] jvmArgs) {
        if (jvmArgs != null) {
            for (int i = 0; i < jvmArgs.length; i++) {
                String inputArg = jvmArgs[i];

                // Any non-null element that merely contains the property name is replaced,
                // whatever its form. Null elements and a null array are left alone.
                if (inputArg != null && inputArg.contains("appdynamics.agent.accountAccessKey")) {
                    log.trace("Scrubbing value for JVM arg: {}", "appdynamics.agent.accountAccessKey");
                    jvmArgs[i] = "-D" + "appdynamics.agent.accountAccessKey" + PROPERTY_MASK;
                }
            }
        }
    }
}
