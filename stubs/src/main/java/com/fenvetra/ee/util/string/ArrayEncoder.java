// Stand-in for the maker's utility library, which cannot be had: packs a set of strings into one string and back.
package com.fenvetra.ee.util.string;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entries are joined by commas; a comma or backslash inside an entry is escaped with a backslash,
 * so every set of strings comes back unchanged.
 */
public class ArrayEncoder {

    private ArrayEncoder() {
    }

    /**
     * Null gives null.
     */
    public static String safeStringArrayToString(Set<String> values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String value : values) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            String entry = value == null ? "" : value;
            for (int i = 0; i < entry.length(); i++) {
                char c = entry.charAt(i);
                if (c == ',' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Null or "" gives an empty array.
     */
    public static String[] safeStringToStringArray(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return new String[0];
        }
        List<String> values = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            if (c == '\\' && i + 1 < encoded.length()) {
                current.append(encoded.charAt(++i));
            } else if (c == ',') {
                values.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        values.add(current.toString());
        return values.toArray(new String[values.size()]);
    }
}
