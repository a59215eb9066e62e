/*
 * Reads the host's total memory from the Linux proc file for the containerd code. It does this
 * through one static method on a class that cannot be instantiated.
 */
package com.appdynamics.agent.sim.containerd;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ContainerdUtils {
    private static final String MEMINFO_FILE = "/proc/meminfo";
    private static final String MEM_TOTAL = "MemTotal:";

    private ContainerdUtils() {
        // Throwing also stops construction through reflection.
        throw new IllegalStateException("ContainerdUtils is a utility class which should not be instantiated");
    }

    /**
     * The host's total memory in bytes, read from the MemTotal line of /proc/meminfo (given there in
     * kB). Gives 0 when it cannot be read.
     */
    public static long getTotalMemoryBytes() {
        try {
            List<String> lines = Files.readAllLines(Paths.get(MEMINFO_FILE), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.startsWith(MEM_TOTAL)) {
                    // For example, "MemTotal:  16303508 kB" loses its label and is trimmed, then
                    // split into 16303508 and kB. 16303508 times 1024 gives 16694792192 bytes.
                    String[] tokens = line.substring(MEM_TOTAL.length()).trim().split("\\s+");
                    // Only the first MemTotal line counts. A line with no number leaves an empty
                    // token, so parseLong throws and the method returns 0.
                    return Long.parseLong(tokens[0]) * 1024;
                }
            }
            log.debug("No {} line found in {}", MEM_TOTAL, MEMINFO_FILE);
        } catch (IOException | NumberFormatException e) {
            // A missing file or an unparsable value is logged only at debug level, and the caller
            // then sees 0.
            log.debug("Could not read the total memory from {}", MEMINFO_FILE, e);
        }
        return 0;
    }
}
