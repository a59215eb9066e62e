// Stand-in for the maker's utility library, which cannot be had: small file helpers.
package com.fenvetra.ee.util.io;

import com.fenvetra.ee.util.logging.ILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * Gives null for an empty file.
     */
    public static String readFirstLine(File file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return reader.readLine();
        }
    }

    /**
     * Deletes a file, or a directory with everything under it. What cannot be deleted is logged
     * and left in place.
     */
    public static void deleteRecursive(File file, ILogger logger) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child, logger);
            }
        }
        if (file.exists() && !file.delete()) {
            logger.warn("Could not delete [" + file.getAbsolutePath() + "]");
        }
    }
}
