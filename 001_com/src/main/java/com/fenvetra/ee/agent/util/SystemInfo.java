package com.fenvetra.ee.agent.util;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

/**
 * One-line descriptions of the machine and of the JVM the agent runs in.
 */
public final class SystemInfo {

    private SystemInfo() {
    }

    /**
     * For example "OS: Linux 5.15.0 (amd64), processors: 8".
     */
    public static String getMachineInfo() {
        return "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                + System.getProperty("os.arch") + "), processors: " + Runtime.getRuntime().availableProcessors();
    }

    /**
     * For example "JVM: OpenJDK 64-Bit Server VM 17.0.9 (Eclipse Adoptium), Java 17.0.9, max heap: 4096 MB".
     */
    public static String getVMInfo() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        return "JVM: " + runtime.getVmName() + " " + runtime.getVmVersion() + " (" + runtime.getVmVendor() + "), Java "
                + System.getProperty("java.version") + ", max heap: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB";
    }
}
