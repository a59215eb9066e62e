// Stand-in for the maker's agent library, which cannot be had: logs facts about the JVM and the machine at start.
package com.fenvetra.ee.agent;

import com.fenvetra.ee.util.logging.ILogger;

public class SystemInfo {

    private SystemInfo() {
    }

    public static void logVMInfo(ILogger logger) {
        Runtime runtime = Runtime.getRuntime();
        logger.info("Java version [" + System.getProperty("java.version") + "], vendor [" + System.getProperty("java.vendor")
                + "], VM [" + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + "]");
        logger.info("OS [" + System.getProperty("os.name") + " " + System.getProperty("os.version") + "], architecture ["
                + System.getProperty("os.arch") + "], processors [" + runtime.availableProcessors() + "]");
        logger.info("Max heap [" + runtime.maxMemory() / (1024 * 1024) + " MB], Java home [" + System.getProperty("java.home") + "]");
    }
}
