package com.fenvetra.ee.agent.systemagent.task.analytics;

import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.TaskOutput;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.task.util.InProcessLauncherTask;

import java.io.File;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The app dynamics analytics agent task executor. Runs the <code>main</code> method of the
 * <code>com.appdynamics.analytics.agent.AnalyticsAgent</code> {@link Class}.
 * 
 * @see InProcessLauncherTask
 */
public class AnalyticsAgentLauncher extends InProcessLauncherTask {
  private static final Logger logger = LogManager.getLogger(AnalyticsAgentLauncher.class.getName());

  private static final String ANALYTICS_MAIN_CLASS = "com.appdynamics.analytics.agent.AnalyticsAgent";
  private static final String ANALYTICS_MAIN_METHOD = "main";

  private static final String ANALYTICS_RELATIVE_PATH_PROPERTIES = File.separator + "conf" + File.separator + "analytics-agent.properties";
  private static final String ANALYTICS_RELATIVE_PATH_LOGS = File.separator + ".."+File.separator + ".." + File.separator + "logs";

  private static final String ANALYTICS_PROPERTY_LOG_DIR = "ad.dw.log.path";
  private static final String ANALYTICS_MODE_EMBEDDED = "analytics.mode.embedded";

  /**
   * Defaults are filled only when the map is empty, so any caller-supplied argument disables all
   * of them. The map is changed in place, so it must be mutable.
   */
  @Override
  public TaskOutput execute(Map<String, String> taskArguments, TaskExecutionContext taskContext) throws TaskExecutionException {
    //If no task arguments were given, fill in the defaults
    if (taskArguments.isEmpty()) {
      String wd = getWorkingDirectory();
      if (wd == null) {
        throw new IllegalArgumentException("A valid working directory path has to be provided");
      }
      taskArguments.put("className", ANALYTICS_MAIN_CLASS);
      taskArguments.put("methodName", ANALYTICS_MAIN_METHOD);
      //Set the properties file for the analytics agent
      String propertiesPath = wd + ANALYTICS_RELATIVE_PATH_PROPERTIES;
      // The single method argument is the properties path under the working directory, e.g. "/wd"
      // gives "/wd/conf/analytics-agent.properties".
      taskArguments.put("csvMethodArgs", propertiesPath);
      //Set the log directory to where the machine agent logs are
      String logsDir = System.getProperty("appdynamics.agent.logs.dir");
      if (logsDir == null) {
        // Falls back to two levels above the working directory, e.g. "/a/b/wd" gives
        // "/a/b/wd/../../logs".
        logsDir = wd + ANALYTICS_RELATIVE_PATH_LOGS;
      }
      // These are JVM-wide system properties, set before super.execute so they are already present
      // when the launched class runs.
      System.setProperty(ANALYTICS_PROPERTY_LOG_DIR, logsDir);
      logger.info("The logs directory property [" + ANALYTICS_PROPERTY_LOG_DIR + "] has been set to [" + logsDir + "]");
      //Tell the analytics agent that it was launched in embedded mode
      System.setProperty(ANALYTICS_MODE_EMBEDDED, "true");
    }
    return super.execute(taskArguments, taskContext);
  }
}
