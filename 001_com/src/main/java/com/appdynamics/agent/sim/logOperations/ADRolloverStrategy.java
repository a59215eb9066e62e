/*
 * Renames the active log to prefix.timestamp.n.log, optionally gzips or zips the renamed file, and
 * keeps the number of rolled files bounded. The factory turns plugin attributes into a retention
 * count, a compression level and an extension. rollover builds the rename and compress actions
 * that the RollingFileManager runs, and calls purgeCurrentSet first on every rollover after the
 * first. The timestamp comes from ADRollingRandomAccessFileAppender, so rolled names carry the
 * same stamp as the active file. Per-instance state, the first-rollover flag and the last index
 * used, decides each new file's number.
 */
package com.appdynamics.agent.sim.logOperations;

import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicBooleanImpl;
import com.fenvetra.ee.util.spi.IAgentAtomicBoolean;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescription;
import org.apache.logging.log4j.core.appender.rolling.RolloverDescriptionImpl;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.action.AbstractAction;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.FileRenameAction;
import org.apache.logging.log4j.core.appender.rolling.action.GzCompressAction;
import org.apache.logging.log4j.core.appender.rolling.action.ZipCompressAction;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.util.Integers;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * Rolls the active file to a timestamped, indexed name and optionally
 * compresses it. The first rolled file (index 0) is always kept.
 */
@Plugin(name = "ADRolloverStrategy", category = "Core", printObject = true)
public class ADRolloverStrategy implements RolloverStrategy
{
    /**
     * Extensions appended to renamed files; DOT_LOG ends every renamed file before any
     * compression.
     */
    private static final String EXT_ZIP = ".zip";
    private static final String EXT_GZIP = ".gz";
    private static final String DOT_LOG = ".log";

    /**
     * Lowest accepted retention count. createStrategy raises smaller values to it, and at this
     * value every rollover after the first deletes the active file instead of keeping a copy.
     */
    private static final int MIN_WINDOW_SIZE = 1;
    /**
     * Retention used when the max attribute is absent.
     */
    private static final int DEFAULT_WINDOW_SIZE = 7;

    /**
     * Allow subclasses access to the status logger without creating another
     * instance.
     */
    protected static final Logger LOGGER = StatusLogger.getLogger();
    public static final int NUM_MUST_EXIST_FILE = 2;
    
    public static final String FIRST_LOG = ".0.log";

    /**
     * Max number of rolled files to retain.
     */
    private int maxBackupFiles;

    /**
     * Starts true; getAndSet in rollover lets only the first rollover of this instance claim index
     * 0.
     */
    private final IAgentAtomicBoolean firstRollover = new AgentAtomicBooleanImpl(true);
        
    /**
     * Compression level used for zip compression.
     */
    private int compressionLevel;
    private String compressionExtension;   
    /**
     * Index of the latest rolled file. It is set to 0 on the first rollover and pre-incremented
     * for each later one, so numbering lives in memory and starts over with a new instance.
     */
    private int currentIndex;

    

    /**
     * Constructor.
     *
     * @param maxBackupFiles The number of rolled files to retain
     * @param compLevel The compression level
     * @param compressionExt The compression extension, or empty for none
     */
    private ADRolloverStrategy(final int maxBackupFiles,
            final int compLevel, final String compressionExt) {
        this.maxBackupFiles = maxBackupFiles;
        this.compressionLevel = compLevel;        
        this.compressionExtension = compressionExt;
    }
    
        
    /**
     * Example: createStrategy("5", "1", "gz") gives a retention of 5, level 1 and ".gz". A
     * non-numeric max makes Integer.parseInt throw.
     */
    @PluginFactory
    public static ADRolloverStrategy createStrategy(
            @PluginAttribute("max") final String max,
            @PluginAttribute("compressionLevel") final String compressionLevelStr,
            @PluginAttribute("format") final String format) {

        int maxBackupFiles = DEFAULT_WINDOW_SIZE;
        if (max != null) {
            maxBackupFiles = Integer.parseInt(max);
            if (maxBackupFiles < MIN_WINDOW_SIZE) {
                maxBackupFiles = MIN_WINDOW_SIZE;

                LOGGER.warn("Will only zip first log file. Will not roll any log file");
            }
        }

        // A missing level parses to -1, so only an explicit 0 turns compression off. Any format
        // other than zip, including null, selects gzip.
        final int compressionLevel = Integers.parseInt(compressionLevelStr, -1);
        final String compressionExtension;
        if(compressionLevel == 0) {
        	compressionExtension = "";
        }
        else if("zip".equalsIgnoreCase(format)) {
        	compressionExtension = EXT_ZIP;
        }
        else {
        	compressionExtension = EXT_GZIP;
        }
        
        return new ADRolloverStrategy(maxBackupFiles, compressionLevel, compressionExtension);
    }

    @Override
    public RolloverDescription rollover(final RollingFileManager manager) {
        final String activeFileName = manager.getFileName();
        File activeFile = new File(activeFileName);
        String activeFileWithoutDirName = activeFile.getName();
        String logDirectoryString = activeFile.getParent();        
        String timeStamp = ADRollingRandomAccessFileAppender.getTimeStampString();
        
        // The prefix is the file name up to its first dot, or the whole name if there is none. For
        // example, dir/app.TS.log gives dir/app and the base dir/app.TS., where TS is the
        // appender's timestamp.
        int prefixIndex = activeFileWithoutDirName.indexOf('.');
        if(prefixIndex == -1) {
        	prefixIndex = activeFileWithoutDirName.length();
        }
        String prefix = logDirectoryString + File.separator
				+ activeFileWithoutDirName.substring(0, prefixIndex);
        
        String fileNameBase = prefix + "." + timeStamp + ".";
        
        String renameTo;
        
     
        //the first rolled file gets index 0 and is never purged
        if(firstRollover.getAndSet(false)) {
        	// Later rollovers never take this branch, even if the index-0 file has since been
        	// removed.
        	renameTo = fileNameBase + "0.log";
        	currentIndex = 0;
        }
        else {
        	//rolling disabled or purge failed: drop the active file instead
        	if(maxBackupFiles <= 1 || !purgeCurrentSet(maxBackupFiles, fileNameBase, DOT_LOG + compressionExtension, activeFile)) {
        		// This description has no rename or compress step; its synchronous action only
        		// deletes the active file, discarding its contents instead of keeping a numbered
        		// copy.
        		return new RolloverDescriptionImpl(activeFileName, false, new AbstractAction() {
					
							@Override
							public boolean execute() {
								return new File(activeFileName).delete();
							}
						}, null);
        	}   									        	
        	// Pre-increment makes the second rollover use index 1, then 2, and so on. With
        	// retention 5, once indices 0 to 4 exist, the purge deletes 1 and this rename uses 5.
        	renameTo = fileNameBase + ++currentIndex + DOT_LOG;           	
        }

        Action compressAction = null;
        // The rename's true flag also renames empty files. Each compress action writes renameTo
        // plus the extension and deletes its source, so the kept copy ends in .log.gz or .log.zip.
        final Action renameAction = new FileRenameAction(new File(activeFileName), new File(renameTo), true);
        if(compressionExtension.equals(EXT_GZIP)) {
        	compressAction = new GzCompressAction(new File(renameTo), new File(renameTo + compressionExtension), true);
        } else if(compressionExtension.equals(EXT_ZIP)) {
            compressAction = new ZipCompressAction(new File(renameTo), new File(renameTo
                    + compressionExtension), true, compressionLevel);
        }

        // Append is false, so the active file restarts empty under the same name. The rename runs
        // synchronously and compression, if any, asynchronously; compressAction is null when
        // compression is off.
        return new RolloverDescriptionImpl(activeFileName, false, renameAction, compressAction);
    }

    /**
     * Purges the oldest rolled files so fewer than the maximum remain.
     *
     * @param max The maximum number of files to retain.
     * @param fileNameBase The path prefix of the rolled files.
     * @param extension The extension of the rolled files.
     * @param activeFile The active log file, which is never purged.
     * @return true if fewer than the maximum number of files remain.
     */
    protected boolean purgeCurrentSet(final int max, final String fileNameBase, final String extension, final File activeFile) {
        // Stays false for a missing or non-directory parent, which fails the purge.
        boolean purgeSync = false;
        LOGGER.debug("Running purger");
        final File logsDir = activeFile.getParentFile();
        if(logsDir != null && logsDir.exists() && logsDir.isDirectory()) {
	        // Matches this set's rolled files by path prefix and full extension. The active file
	        // also starts with the base and, when compression is off, ends in .log, so it is
	        // excluded explicitly.
	        final File[] files = logsDir.listFiles(new FileFilter() {
	        	@Override
				public boolean accept(final File file) {
					return file.getPath().startsWith(fileNameBase) && file.getName().endsWith(extension)
							&& !file.equals(activeFile);
	        	}
	        });
	        
	        // listFiles returns null on an I/O error, which counts as a failed purge.
	        if(files == null) {
	            LOGGER.error("Cannot get directory. Rolling failed");
	            return false;
	        }

	
	        int deleted = 0;
            //means we have not reached max number of files and no purging needed
	        if(files.length < max) {
	            return true;
	        }
	        
            //otherwise, purge first 
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File f1, final File f2) {
                    return compareRollingDigits(f1, f2, fileNameBase, extension);
                }
            });
            
            // Deletes until fewer than max remain, skipping the index-0 file. A failed delete is
            // not counted, so the next file is tried instead.
            for(int i=0; i < files.length && files.length - deleted >= max; i++) {
            	//never delete first log file
            	if(files[i].getName().contains(FIRST_LOG)) {
            		continue;
            	}
	            final File oldestFile = files[i];
	            // A missing file only triggers a warning; the delete is still attempted, and if it
	            // fails it is not counted.
	            if (!oldestFile.exists()) {
	            	LOGGER.warn("File does not exist will not delete the oldest file");
	            }
	            if (!oldestFile.delete()) {
	            	LOGGER.warn("Failed to delete the oldest log file {}.", oldestFile.getAbsolutePath());
	            } else {
	                LOGGER.debug("Deleted oldest file {}", oldestFile.getName());
	                deleted++;
	            }
            }
            // True only when the deletions brought the count below max; otherwise rollover deletes
            // the active file instead of renaming it.
            if(files.length - deleted < max) {
                purgeSync = true;
            }
        } else {
            LOGGER.error("Cannot get directory. Rolling failed");
        }

        return purgeSync;
    }
    
    /**
     * For dir/app.TS.3.log.gz with base dir/app.TS. and extension .log.gz the middle is "3". A
     * middle that does not parse counts as -1 and sorts first.
     */
    private int compareRollingDigits(final File f1, final File f2, final String fileNameBase, final String extension) {
    	final String p1 = f1.getPath();
    	final String p2 = f2.getPath();
    	return StringOperations.safeParseInteger(p1.substring(fileNameBase.length(), p1.length() - extension.length()), -1) 
    			- StringOperations.safeParseInteger(p2.substring(fileNameBase.length(), p2.length() - extension.length()), -1);
    }

    @Override
    public String toString() {
        // Example output: "ADRolloverStrategy with max 5, compressionLevel 1, format .gz".
        return String.format("%s with max %d, compressionLevel %d, format %s", ADRolloverStrategy.class.getSimpleName(),
                maxBackupFiles, compressionLevel, compressionExtension);
    }

}
