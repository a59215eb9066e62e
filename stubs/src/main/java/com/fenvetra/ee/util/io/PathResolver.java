// Stand-in for the maker's utility library, which cannot be had: resolves a path against a base directory and checks it exists.
package com.fenvetra.ee.util.io;

import java.io.File;
import java.io.IOException;

public class PathResolver {

    private PathResolver() {
    }

    /**
     * An absolute path is taken as is; a relative one is resolved against the base directory.
     * Gives the canonical path, or throws when nothing exists there.
     */
    public static String getResolvedAndValidatedPathOnDisk(String baseDir, String path) throws IOException {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(baseDir, path);
        }
        if (!file.exists()) {
            throw new IOException("Path [" + file.getAbsolutePath() + "] does not exist");
        }
        return file.getCanonicalPath();
    }
}
