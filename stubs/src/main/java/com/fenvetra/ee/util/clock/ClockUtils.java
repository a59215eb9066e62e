// Stand-in for the maker's utility library, which cannot be had: the agent's clock.
package com.fenvetra.ee.util.clock;

public class ClockUtils {

    private ClockUtils() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
