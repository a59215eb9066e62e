// Stand-in for the maker's shared machine-monitoring library, which cannot be had: builds metric paths from templates.
package com.appdynamics.sim.common.rest.constants;

public final class SimMetricsConstants {
    private SimMetricsConstants() {
    }

    /**
     * Puts the argument in place of "{0}" as plain text, so an id of 1234 stays "1234".
     */
    public static String format(String template, Object argument) {
        return template.replace("{0}", String.valueOf(argument));
    }
}
