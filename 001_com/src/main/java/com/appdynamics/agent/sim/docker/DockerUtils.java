/*
 * Static OS check for the Docker code: monitoring is supported only on Linux. The private
 * constructor throws, so the class is never instantiated.
 */
package com.appdynamics.agent.sim.docker;

import org.apache.commons.lang3.SystemUtils;

public class DockerUtils {
    private DockerUtils() {
        throw new IllegalStateException("DockerUtils is a utility class which should not be instantiated");
    }

    public static boolean isDockerMonitoringSupportedOnCurrentOS() {
        return SystemUtils.IS_OS_LINUX;
    }
}
