// Stand-in for the maker's utility library, which cannot be had: puts log files into a zip for upload to the controller.
package com.fenvetra.ee.util.logcapture;

import com.fenvetra.ee.util.logging.ILogger;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entries are named by their absolute paths, and a directory is archived with everything under
 * it. Each archived or missing path is noted in the stats text, which ends up in the zip as
 * file-stats.txt. Errors are logged, not thrown.
 */
public class LogCompressor {

    static final String FILE_STATS_ENTRY = "file-stats.txt";

    private final String zipFilePath;
    private final StringBuilder fileStats;
    private final ILogger logger;
    private ZipOutputStream zip;

    public LogCompressor(String zipFilePath, StringBuilder fileStats, ILogger logger) {
        this.zipFilePath = zipFilePath;
        this.fileStats = fileStats;
        this.logger = logger;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    /**
     * Gives the paths that were not found.
     */
    public List<String> archiveFiles(List<String> paths) {
        List<String> notFound = new ArrayList<String>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                notFound.add(path);
                fileStats.append("NOT FOUND ").append(path).append('\n');
                continue;
            }
            try {
                archive(file, file.getAbsolutePath().replace('\\', '/').replaceFirst("^/+", ""));
            } catch (IOException e) {
                logger.error("Could not add [" + path + "] to [" + zipFilePath + "]", e);
                fileStats.append("FAILED ").append(path).append(": ").append(e.getMessage()).append('\n');
            }
        }
        return notFound;
    }

    public void includeFileStatsAndFinalizeArchive() {
        try {
            ZipOutputStream out = open();
            out.putNextEntry(new ZipEntry(FILE_STATS_ENTRY));
            out.write(fileStats.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            out.close();
        } catch (IOException e) {
            logger.error("Could not finish [" + zipFilePath + "]", e);
        } finally {
            IOUtils.closeQuietly(zip);
            zip = null;
        }
    }

    private void archive(File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    archive(child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        ZipOutputStream out = open();
        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(file.lastModified());
        out.putNextEntry(entry);
        Files.copy(file.toPath(), out);
        out.closeEntry();
        fileStats.append(file.getAbsolutePath()).append(" size=").append(file.length())
                .append(" modified=").append(new Date(file.lastModified())).append('\n');
    }

    private ZipOutputStream open() throws IOException {
        if (zip == null) {
            zip = new ZipOutputStream(new FileOutputStream(zipFilePath));
        }
        return zip;
    }
}
