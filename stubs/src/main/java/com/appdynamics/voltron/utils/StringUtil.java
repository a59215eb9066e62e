// Stand-in for the maker's application framework library, which cannot be had: string helpers.
package com.appdynamics.voltron.utils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, empty, or whitespace only.
     */
    public static boolean isBlank(String value) {
        return value == null || value.chars().allMatch(Character::isWhitespace);
    }
}
