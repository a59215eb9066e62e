// Stand-in for the maker's extensions framework library, which cannot be had: which extensions to run, from which jars, within which times.
package com.appdynamics.voltron.extensions;

import java.net.URL;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
public class ExtensionsConfiguration {
    /**
     * The jars of each extension, by extension name.
     */
    private Map<String, Set<URL>> extensionUrls;
    private Long maxExtensionStartTimeMillis;
    private Long maxExtensionStopTimeMillis;
}
