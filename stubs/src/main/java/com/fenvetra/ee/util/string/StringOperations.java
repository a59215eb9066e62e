// Stand-in for the maker's utility library, which cannot be had: small string parsing helpers.
package com.fenvetra.ee.util.string;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringOperations {

    private StringOperations() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String toUppercaseEnglishLocale(String s) {
        return s == null ? null : s.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Gives the default for null or anything that is not a decimal int.
     */
    public static int safeParseInteger(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gives 0 for null or anything that is not a decimal long.
     */
    public static long safeParseLong(String s) {
        if (s == null) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * "true" and "false" in any case; anything else, null included, gives the default.
     */
    public static boolean safeParseBoolean(String s, boolean defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        String trimmed = s.trim();
        if (trimmed.equalsIgnoreCase("true")) {
            return true;
        }
        if (trimmed.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Splits on commas and trims each entry; empty entries are dropped. Null gives an empty list.
     */
    public static List<String> parseCommaSeparatedString(String s) {
        List<String> result = new ArrayList<String>();
        if (s == null) {
            return result;
        }
        for (String part : s.split(",")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result;
    }

    public static String[] parseCommaSeparatedStringToArray(String s) {
        List<String> parts = parseCommaSeparatedString(s);
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Null gives "".
     */
    public static String convertToCommaSeparateString(String[] values) {
        if (values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
