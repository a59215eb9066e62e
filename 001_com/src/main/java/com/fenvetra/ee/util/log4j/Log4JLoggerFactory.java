/*
 * Sets up Log4j 2 for the agent and hands out ILogger wrappers. The constructor settles on a log
 * directory: a logs-dir system property first, then the bootstrap runtime directory, then a logs
 * folder under the agent home. It publishes that directory as a system property and points the
 * root logger context at a configuration file, either the one named by log4j.configurationFile or
 * logging/log4j.xml under the agent config directory. init and the level-taking getLogger then add
 * a file appender, a console appender or both with a fixed pattern to the root logger or a named
 * logger, and set its level. The date and format fields feed timestamped messages written straight
 * to standard out.
 */
package com.fenvetra.ee.util.log4j;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.utils.StringUtil;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Slf4j
public class Log4JLoggerFactory implements com.fenvetra.ee.util.logging.ILoggerFactory {

    public static final String LOG4J_CONFIGURATION_FILE_PROPERTY = "log4j.configurationFile";
    /**
     * This is Log4j substitution syntax for the system property the constructor sets, so a
     * configuration that uses it resolves to agentLogDir.
     */
    public static final String LOG4J_AGENT_LOGS_DIR_PROPERTY = "${sys:appdynamics.agent.logs.dir}";
    private String agentLogDir;

    /**
     * The date is captured once at construction, so every direct console message shows the
     * construction time, not the time of the message.
     */
    Date date = new Date();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public Log4JLoggerFactory(BootstrapConfiguration bootstrapConfiguration, String agentHomeDir, String agentConfigDir) {
        // For agent home /opt/agent with no overrides, the result is /opt/agent/logs on Unix. That
        // fallback is neither created nor checked here.
        String logDirectory = checkLogDirFromSysProp(bootstrapConfiguration);
        if (logDirectory == null) {
            logDirectory = agentHomeDir + File.separator + "logs";
        }
        agentLogDir = logDirectory;
        // The property is set before the configuration location, so a configuration that refers to
        // it finds this directory when it loads.
        System.setProperty("appdynamics.agent.logs.dir", agentLogDir);
        File configFile = new File(getConfigurationFile(agentConfigDir));
        URI configFileURI = configFile.toURI();

        // The cast requires Log4j's core implementation, and otherwise throws ClassCastException.
        // setConfigLocation makes the context reconfigure from this file.
        org.apache.logging.log4j.core.Logger castedRootLogger = (org.apache.logging.log4j.core.Logger) LogManager.getRootLogger();
        castedRootLogger.getContext().setConfigLocation(configFileURI);

        // Only a rolling file appender named FileAppender whose file already exists leads to the
        // directory message.
        Appender appender = castedRootLogger.getAppenders().get("FileAppender");
        if (appender instanceof RollingFileAppender) {
            String logName = ((RollingFileAppender) appender).getFileName();
            if (StringUtils.isNotBlank(logName)) {
                File logFile = new File(logName);
                if (logFile.exists()) {
                    // Reports the parent of the file the appender actually writes, as the
                    // configuration defines it, rather than agentLogDir itself.
                    System.out.println(format.format(date) + " [INFO] Agent logging directory set to: [" + logFile.getParentFile() + "]");
                }
            }
        }
    }

    public com.fenvetra.ee.util.logging.ILogger getLogger(String name) {
        return new Log4JLogger(LogManager.getLogger(name));
    }

    public void init(com.fenvetra.ee.util.logging.LogLevel level, boolean logToFile, String fileName, boolean logToConsole) throws IOException {
        org.apache.logging.log4j.Logger root = LogManager.getRootLogger();
        initializeLogger(level, logToFile, fileName, logToConsole, root);
    }

    private void initializeLogger(com.fenvetra.ee.util.logging.LogLevel level, boolean logToFile, String fileName, boolean logToConsole, org.apache.logging.log4j.Logger logger) throws IOException {
        // Each line shows the date, the level, the thread in brackets, the logger name, the source
        // file and line, and then the message.
        Layout<String> layout = PatternLayout.newBuilder().withPattern("%d %p [%t] %c (%F:%L) - %m%n").build();
        org.apache.logging.log4j.core.Logger coreLogger = (org.apache.logging.log4j.core.Logger) logger;

        if (logToFile) {
            // The file name also serves as the appender's name. The appender is started before it
            // is attached, so it accepts events at once.
            FileAppender fileAppender = FileAppender.newBuilder().setName(fileName).setLayout(layout).withFileName(fileName).build();
            fileAppender.start();
            coreLogger.addAppender(fileAppender);
        }

        if (logToConsole) {
            // The console appender always gets the same name, "ConsoleAppender".
            ConsoleAppender consoleAppender = ConsoleAppender.newBuilder().setName("ConsoleAppender").setLayout(layout).build();
            consoleAppender.start();
            coreLogger.addAppender(consoleAppender);
        }
        // The level is mapped through getLog4JLevel, so any LogLevel that is not listed there
        // becomes INFO.
        coreLogger.setLevel(getLog4JLevel(level));
    }

    /**
     * Configures a named logger instead of the root and wraps the logger that LogManager returns
     * for that name.
     */
    public com.fenvetra.ee.util.logging.ILogger getLogger(com.fenvetra.ee.util.logging.LogLevel level, boolean logToFile, String fileName,
                                                             boolean logToConsole, String loggerName) throws IOException {
        org.apache.logging.log4j.Logger logger = LogManager.getLogger(loggerName);
        initializeLogger(level, logToFile, fileName, logToConsole, logger);
        return new Log4JLogger(logger);
    }

    public void setLevel(com.fenvetra.ee.util.logging.LogLevel level) {
        org.apache.logging.log4j.core.Logger castedRootLogger = (org.apache.logging.log4j.core.Logger) LogManager.getRootLogger();
        castedRootLogger.setLevel(getLog4JLevel(level));
    }

    /**
     * Levels map one to one by name, and any value that is not listed falls back to INFO. A null
     * level makes the switch throw NullPointerException.
     */
    public static org.apache.logging.log4j.Level getLog4JLevel(com.fenvetra.ee.util.logging.LogLevel level) {
        switch (level) {
            case DEBUG:
                return org.apache.logging.log4j.Level.DEBUG;
            case ERROR:
                return org.apache.logging.log4j.Level.ERROR;
            case FATAL:
                return org.apache.logging.log4j.Level.FATAL;
            case INFO:
                return org.apache.logging.log4j.Level.INFO;
            case TRACE:
                return org.apache.logging.log4j.Level.TRACE;
            case WARN:
                return org.apache.logging.log4j.Level.WARN;
            default:
                return org.apache.logging.log4j.Level.INFO;
        }
    }

    /**
     * Check if the log directory was overridden via system properties or bootstrap conf
     */
    private String checkLogDirFromSysProp(BootstrapConfiguration bootstrapConfiguration) {
        // The logs-dir property wins over the logging-dir property. A blank value, or a path that
        // cannot be made a directory, falls through to the bootstrap runtime directory.
        String logDirectory = System.getProperty("appdynamics.agent.logs.dir");
        if (logDirectory == null) {
            logDirectory = System.getProperty("appdynamics.agent.logging.dir");
        }
        // createDirIfNotExists creates the directory as a side effect, so a successful check
        // leaves it on disk.
        if (!StringUtil.isBlank(logDirectory) && createDirIfNotExists(logDirectory)) {
            return logDirectory;
        }

        // This is checked only when neither property gives a usable directory. If it also fails,
        // null is returned and the constructor falls back to the agent home logs folder.
        String agentRuntimeDirectory = bootstrapConfiguration.getAgentRuntimeDir();
        if (!StringUtil.isBlank(agentRuntimeDirectory) && createDirIfNotExists(agentRuntimeDirectory)) {
            return agentRuntimeDirectory;
        }
        return null;
    }

    /**
     * Returns true only when the path exists as a directory afterwards. mkdirs also creates any
     * missing parents. Failures are printed to standard out because this runs before the Log4j
     * configuration is applied.
     */
    private boolean createDirIfNotExists(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                System.out.println(format.format(date) + " [WARN] Failed to create directory " + dir);
                return false;
            }
        }
        // This check catches a path that already exists as a regular file.
        if (!dirFile.isDirectory()) {
            System.out.println(format.format(date) + " [WARN] " + dir + " is not a valid directory.");
            return false;
        }
        return true;
    }

    @VisibleForTesting
    String getAgentLogDir() {
        return agentLogDir;
    }

    @VisibleForTesting
    String getConfigurationFile(String agentConfigDir) {
        // An explicit log4j.configurationFile property wins. Otherwise, for config directory conf,
        // the path is conf/logging/log4j.xml with the platform separator.
        String configurationFile = System.getProperty(LOG4J_CONFIGURATION_FILE_PROPERTY);
        if (StringUtils.isBlank(configurationFile)) {
            configurationFile = Paths.get(agentConfigDir, "logging", "log4j.xml").toString();
        }
        return configurationFile;
    }
}
