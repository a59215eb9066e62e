// Stand-in for the maker's utility library, which cannot be had: remembers the agent's install directory for OS lookups.
package com.fenvetra.ee.util;

public class OSNameUtil {

    private static volatile String installDir;

    private OSNameUtil() {
    }

    public static void setInstallDir(String dir) {
        installDir = dir;
    }
}
