// Stand-in for the maker's utility library, which cannot be had: facts about the local host and this process.
package com.fenvetra.ee.util.system;

import com.fenvetra.ee.util.logging.ILogger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemUtils {

    private SystemUtils() {
    }

    public static String getLocalHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    /**
     * Gives null, after a warning, when the process id cannot be read.
     */
    public static String getVMPID(ILogger logger) {
        try {
            return String.valueOf(ProcessHandle.current().pid());
        } catch (UnsupportedOperationException | SecurityException e) {
            logger.warn("Could not read the process id", e);
            return null;
        }
    }
}
