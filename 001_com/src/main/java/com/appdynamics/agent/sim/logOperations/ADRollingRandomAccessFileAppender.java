package com.appdynamics.agent.sim.logOperations;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Builds the custom log request appender, which writes to a timestamped log
 * file and compresses rolled log files.
 */
public class ADRollingRandomAccessFileAppender {

	/**
	 * Computed once when the class loads, so every appender and every rolled name built by
	 * ADRolloverStrategy share one stamp.
	 */
	private static String timeStampString = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date());
	private static final String DOT_LOG = ".log";
	private static volatile String fallBackDirectory = System.getProperty("user.dir");
	private String logFileName = null;
	private String logDir = null;

	public ADRollingRandomAccessFileAppender(String logDir, String logFileName) {
		this.logDir = logDir;
		this.logFileName = logFileName;
	}

	/**
	 * Create an appender.
	 * 
	 * @return The RollingRandomAccessFileAppender.
	 */
	public RollingRandomAccessFileAppender createAppender() {
		// Overwrites logFileName with the full stamped path, so call this once per instance; a
		// second call would add the directory and stamp again.
		logFileName = generateFileName(logDir, logFileName);
		// Every ".log" is replaced: "dir/x.<stamp>.log" becomes "dir/x.<stamp>-%i.log".
		String logFilePattern = logFileName.replace(".log", "-%i.log");
		return RollingRandomAccessFileAppender
				.newBuilder().withFileName(logFileName).withName("CustomLogRequestAppender")
				.withFilePattern(logFilePattern).withPolicy(SizeBasedTriggeringPolicy.createPolicy("5 MB"))
				.withStrategy(ADRolloverStrategy.createStrategy("5", "1", "gz"))
				.withLayout(PatternLayout.newBuilder().withPattern("[%t] %d{DATE} %5p %c - %m%n").build()).build();

	}

	/**
	 * Appends a timestamp to file name
	 *
	 * @param directory directory to prefix, or the fallback directory if null
	 * @param filename the file name
	 * @return A new file name with the timestamp appended
	 */
	protected static String generateFileName(String directory, String filename) {
		// Only names ending in ".log" get a directory and a stamp; other names come back
		// unchanged.
		if (filename.endsWith(DOT_LOG)) {
			String prefixDir = (directory != null) ? directory : fallBackDirectory;
			// Example: ("logs", "app.log") gives "logs" + separator + "app.<stamp>.log".
			return prefixDir + File.separator + filename.substring(0, filename.length() - DOT_LOG.length()) + "." 
					+ timeStampString + DOT_LOG;
		}
		return filename;

	}

	public static String getTimeStampString() {
		return timeStampString;
	}
}
