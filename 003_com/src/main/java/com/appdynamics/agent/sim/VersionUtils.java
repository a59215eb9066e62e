/*
 * Runs before startup and accepts only JVMs whose java.version starts with 1.7 or 1.8; for
 * example, 1.8.0_202 passes and 11.0.2 fails. It prints the outcome and the agent version taken
 * from the jar manifest.
 */
package com.appdynamics.agent.sim;

public final class VersionUtils {
    private VersionUtils() {}

    public static boolean checkJVMCompatibility() {
        String javaVersion = System.getProperty("java.version");
        if (!javaVersion.startsWith("1.7") && !javaVersion.startsWith("1.8")) {
            System.err.println("Agent only supports Java 1.7 and 1.8. Provided: " + javaVersion);
            return false;
        } else {
            System.out.println("Using Java Version [" + javaVersion + "] for Agent");
        }

        final String version = VersionUtils.class.getPackage().getImplementationVersion();
        System.out.println("Using Agent Version [" + version + "]");
        return true;
    }
}
