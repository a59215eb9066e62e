// Stand-in for the maker's controller API library, which cannot be had: a name and a value passed to or from the controller.
package com.fenvetra.ee.controller.api.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class NameValuePair {
    private String name;
    private String value;

    /**
     * A null array gives an empty map; a later pair replaces an earlier one of the same name.
     */
    public static Map<String, String> convertNameValuePairsToMap(NameValuePair[] pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                map.put(pair.getName(), pair.getValue());
            }
        }
        return map;
    }

    /**
     * Gives "name=value" entries joined by commas, and "" for a null array. A pair without a value
     * gives only its name.
     */
    public static String convertNVPToCSV(NameValuePair[] pairs) {
        StringBuilder csv = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (csv.length() > 0) {
                    csv.append(',');
                }
                csv.append(pair.getName());
                if (pair.getValue() != null) {
                    csv.append('=').append(pair.getValue());
                }
            }
        }
        return csv.toString();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
