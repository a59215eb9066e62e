// Stand-in for the maker's utility library, which cannot be had: reads numeric system properties.
package com.fenvetra.ee.util.system;

public class SystemUtilsTranslateable {

    private SystemUtilsTranslateable() {
    }

    /**
     * Gives the default when the property is unset or not a decimal int.
     */
    public static int getIntProperty(String name, int defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLongProperty(String name, long defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
