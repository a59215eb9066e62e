/*
 * Writes one machine line and one JVM line from SystemInfo, then one line for each JVM input
 * argument after passing the arguments to the scrubber.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.util.scrub.ISensitiveDataScrubber;
import com.fenvetra.ee.util.logging.ILogger;

import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Logs what the agent runs on: machine, JVM and the JVM's arguments, with secrets masked.
 */
public final class AgentSystemInfo {

    private AgentSystemInfo() {
    }

    public static void logVMInfo(ILogger logger, ISensitiveDataScrubber sensitiveDataScrubber) {
        logger.info(SystemInfo.getMachineInfo());
        logger.info(SystemInfo.getVMInfo());
        List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
        // Copied into an array because the scrubber takes a String[] and returns nothing, so any
        // masking it does has to appear in this array before the loop logs it.
        String[] jvmArgs = inputArguments.toArray(new String[inputArguments.size()]);
        sensitiveDataScrubber.scrubSystemProperties(jvmArgs);
        for (String jvmArg : jvmArgs) {
            logger.info("JVM argument: " + jvmArg);
        }
    }
}
