/*
 * Maps the running operating system to a fixed bash executable path. A static table holds one path
 * per OS key. getBashPath tests Apache Commons Lang SystemUtils flags in a fixed order and returns
 * the entry for the first flag that is set, or throws when none of the six is set.
 */
package com.appdynamics.agent.sim.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;

public class BashPathProvider {
    /**
     * Throwing here means even a reflective instantiation fails, so the class can only be used
     * through its static method.
     */
    private BashPathProvider() {
        throw new UnsupportedOperationException("Utility class");
    }
    private static final String DEFAULT_BASH_PATH = "/bin/bash";
    
    private static final Map<String, String> OS_BASH_PATHS = new HashMap<>(Map.of(
        "AIX", "/opt/freeware/bin/bash",
        "Linux", "/bin/bash",
        "Mac", "/bin/bash",
        "Windows", "C:/Program Files/Git/bin/bash.exe",
        "Solaris", "/usr/bin/bash",
        "HP-UX", "/usr/local/bin/bash"
    ));

    /**
     * Returns the path to the bash executable for the current operating system.
     *
     * @return the path to the bash executable.
     * @throws UnsupportedOperationException if the operating system is not supported.
     */
    public static String getBashPath() {
        // The first matching flag wins, so the order of these checks decides the result if more
        // than one flag were set.
        if (SystemUtils.IS_OS_AIX) {
            return OS_BASH_PATHS.get("AIX");
        } else if (SystemUtils.IS_OS_LINUX) {
            return OS_BASH_PATHS.get("Linux");
        } else if (SystemUtils.IS_OS_MAC) {
            return OS_BASH_PATHS.get("Mac");
        } else if (SystemUtils.IS_OS_WINDOWS) {
            return OS_BASH_PATHS.get("Windows");
        } else if (SystemUtils.IS_OS_SOLARIS) {
            return OS_BASH_PATHS.get("Solaris");
        } else if (SystemUtils.IS_OS_HP_UX) {
            return OS_BASH_PATHS.get("HP-UX");
        } else {
            // Reached when none of the six OS flags is set; no fallback path is returned.
            throw new UnsupportedOperationException("Unsupported operating system");
        }
    }
}
