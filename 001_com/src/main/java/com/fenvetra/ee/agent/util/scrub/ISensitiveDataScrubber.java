package com.fenvetra.ee.agent.util.scrub;

/**
 * Masks secrets in JVM arguments before they are logged.
 */
public interface ISensitiveDataScrubber {

    void scrubSystemProperties(String[] jvmArgs);
}
