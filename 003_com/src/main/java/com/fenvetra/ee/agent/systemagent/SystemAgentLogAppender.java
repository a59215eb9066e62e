package com.fenvetra.ee.agent.systemagent;

import java.io.File;

import org.apache.log4j.RollingFileAppender;

/*
 * Rolling file appender that places the agent log file in the agent log directory.
 * The directory is determined as follows:
 *  1.  if the system property "appdynamics.agent.logging.dir" names an existing directory, it is used, and
 *      any path in a relative log file name is stripped so that only the file name is kept.
 *  2.  otherwise, if the system property "appdynamics.agent.runtime.dir" is set, that directory is used.
 *  3.  otherwise the directory passed to setAgentLogDir is used.
 *
 * Note that the downside to explicitly setting any absolute path information into the log4j.properties file
 * is that supplying these system properties will not have an impact.
 * 
 * If the setup wants to rely on system properties, the log4j.properties/xml file should only contain a file name, with no paths at all.
 */
public class SystemAgentLogAppender extends RollingFileAppender {

	/**
	 * These are static and shared by every appender. A file set before setAgentLogDir runs is used
	 * with no directory prefix.
	 */
	private static String agentLogDir;
	private static boolean dirSetExplicitly;

	public void setFile(String file) {
		super.setFile(getChangedPath(file));
		
		// A missing parent directory is created. Failure is only printed to stdout.
		File dir = new File(getFile()).getParentFile();
		if(dir != null && !dir.exists()){
			if(!dir.mkdirs()){
				System.out.println("[WARNING] Attempt to create the log directory failed: [" + dir.getAbsolutePath() +"]");
			}
		}
	}

	private String getChangedPath(String file) {
		// Absolute paths are used as given, and both system properties are ignored.
		if (new File(file).isAbsolute()) {
			return file;
		}
		if (dirSetExplicitly) {
			// see if there's a path, if so, strip
			int indexOfLastSep = file.lastIndexOf(File.separatorChar);
			// For example, with a logging dir of "/var/log/ma" and a file of "logs/agent.log"
			// (with '/' as the separator), the result is "/var/log/ma/agent.log". A name that ends
			// in a separator is kept whole.
			if (indexOfLastSep >= 0 && indexOfLastSep < file.length() - 1) {
				// which really means "get the filename portion"
				file = file.substring(indexOfLastSep + 1);
			}
		}
		if (agentLogDir == null) {
			return file;
		}
		return agentLogDir + File.separator + file;
	}

	public static void setAgentLogDir(String dir) {
		// If "appdynamics.agent.logging.dir" is set as a system property, this will take precedence
		// over any other settings. 
		// check for logging.dir 
		String logDirectory = System.getProperty("appdynamics.agent.logging.dir");
		// An empty value counts as unset. A value that is not an existing directory is ignored
		// with a warning.
		if (logDirectory != null && logDirectory.length() > 0) {
			// first check that it is a valid directory
			File logDirFile = new File(logDirectory);
			if (!logDirFile.isDirectory()) {
				System.out.println("[WARN] appdynamics.agent.logging.dir property [" + logDirectory
						+ "] is not a valid directory.  Not used");
			} else {
				agentLogDir = logDirectory;
				dirSetExplicitly = true;
				System.out.println("[INFO] Agent runtime directory set to: [" + logDirectory + "]");
			}
		}
		// dirSetExplicitly is never cleared, so once the logging dir is accepted, later calls
		// ignore the dir argument. The runtime dir overrides the argument without an existence
		// check.
		if (!dirSetExplicitly) {
			agentLogDir = dir;
			String runtimeDirectory = System.getProperty("appdynamics.agent.runtime.dir");
			if(runtimeDirectory != null){
				System.out.println("[INFO] Agent runtime directory set to: [" + runtimeDirectory +"]");
				agentLogDir = runtimeDirectory;
			}
		}
	}
}
