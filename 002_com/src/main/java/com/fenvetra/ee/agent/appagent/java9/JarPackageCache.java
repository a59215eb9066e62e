package com.fenvetra.ee.agent.appagent.java9;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps the package names found in a jar in a file of the temporary folder, named after the jar's
 * path, size and modification time, so an unchanged jar is not scanned again.
 */
class JarPackageCache {

    private final File cacheFile;

    JarPackageCache(URL url) {
        File jar = new File(url.getFile());
        String key = jar.getAbsolutePath() + "|" + jar.length() + "|" + jar.lastModified();
        cacheFile = new File(System.getProperty("java.io.tmpdir"),
                jar.getName() + "-" + Integer.toHexString(key.hashCode()) + ".packages");
    }

    /**
     * @return the cached package names, or null when the jar has no cache yet
     */
    List<String> getCachedPackages() throws IOException {
        if (!cacheFile.isFile()) {
            return null;
        }
        return new ArrayList<>(Files.readAllLines(cacheFile.toPath(), StandardCharsets.UTF_8));
    }

    void createCacheFile(Set<String> packages) throws IOException {
        Files.write(cacheFile.toPath(), packages, StandardCharsets.UTF_8);
    }
}
