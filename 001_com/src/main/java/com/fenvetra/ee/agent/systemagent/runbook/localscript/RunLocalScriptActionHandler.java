/*
 * Runs one local script for a runbook operation and packs its logs into a zip in the Java temp
 * directory. handleOperation first flattens the operation's properties into a map and builds the
 * child-process environment. It then configures a ScriptExecutor, creates the LogCompressor, runs
 * the script and waits for it to finish. Configured log paths and the script's output files are
 * archived, the output files are deleted, and the results go into a RunLocalScriptResponse. The
 * static workingDirectoryPath is shared by all calls and stands in for ${machine.agent.directory}
 * in script and log paths.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript;

import com.fenvetra.ee.agent.runbook.RunLocalScriptConfig;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.executor.ScriptExecutor;
import com.fenvetra.ee.agent.systemagent.runbook.localscript.executor.ScriptExecutorBuilder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.runbook.RunLocalScriptOperation;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.logcapture.LogCompressor;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunLocalScriptActionHandler implements RunLocalScriptActionConstants {
    private static final Logger logger = LogManager.getLogger("com.fenvetra.ops.runbook." + RunLocalScriptActionHandler.class.getSimpleName());

    /**
     * Cached value of the file.separator system property, filled on first use under the class
     * lock.
     */
    private static String fileSeparator;

    /**
     * Starts as user.dir and is overwritten by every call that supplies a non-null installDir.
     * Later substitutions, in this call and in other calls, therefore use the most recent install
     * directory.
     */
    private static String workingDirectoryPath;
    
    private RunLocalScriptActionHandler() {
    }

    //Entry point
    public static RunLocalScriptResponse handleOperation(RunLocalScriptOperation operation, String installDir) {
        Map<String, String> configKeyVsValue = convertNVPArrayToMap(operation.getProperties());
        Map<String, String> environment = getEnvironmentProperties(operation);
        Map<String, String> customEnvProps = convertNVPArrayToMap(operation.getCustomEnvironmentProperties());
        // Custom environment properties are applied last, so they win over a same-named entry. For
        // example, the property ENV_FOO=a yields FOO=a, but a custom property FOO=b replaces it
        // with b.
        environment.putAll(customEnvProps);

        // The executor must be built before the zip name, because getZipFileName reads the
        // executor's script path.
        ScriptExecutor scriptExecutor = prepareScriptExecutor(configKeyVsValue, environment, installDir);
        // The zip name is stamped before execute, so its timestamp marks when the script started
        // rather than when it finished.
        LogCompressor logCompressor = prepareLogCompressor(getZipFileName(scriptExecutor));
        scriptExecutor.execute();
        // Waiting here ensures the script's output files are complete before they are archived.
        scriptExecutor.blockUntilScriptCompletes();
        // This runs after prepareScriptExecutor, so ${machine.agent.directory} resolves to this
        // call's installDir when one was given.
        List<String> logPathsToCollect = getLogPathsToCollect(configKeyVsValue);
        List<String> scriptOutput = scriptExecutor.getOutputFilePaths();
        if (scriptOutput != null)
            logPathsToCollect.addAll(scriptOutput);

        // archiveFiles returns the paths it could not find, and these are passed back in the
        // response.
        List<String> filesNotFound = logCompressor.archiveFiles(logPathsToCollect);
        logCompressor.includeFileStatsAndFinalizeArchive();
        // Deletion waits until the archive has been finalized; deleting any earlier would leave
        // the output files out of the zip.
        cleanupScriptOutput(scriptOutput);

        RunLocalScriptResponse response = new RunLocalScriptResponse();
        String actionGUID = operation.getActionGUID();
        // Missing GUIDs are only logged, and the response is still built with null values for
        // them.
        if (actionGUID == null)
            logger.warn("Action GUID was not set.");

        String eventGuid = operation.getEventGUID();
        String rsdGuid = operation.getRsdGUID();
        if (eventGuid == null && rsdGuid == null)
            logger.warn("Event/RSD GUID not set for " + operation);

        response.setActionGuid(actionGUID);
        response.setEventGuid(eventGuid);
        response.setRsdGuid(rsdGuid);
        response.setExitCode(scriptExecutor.getExitCode());
        response.setZipFilePath(logCompressor.getZipFilePath());
        response.setExecutionErrorOccurred(scriptExecutor.hasErrorOccurredDuringExecution());
        response.setErrorMessage(scriptExecutor.getErrorMessage());
        response.setThrowable(scriptExecutor.getThrowable());
        response.setFirstNLines(scriptExecutor.getFirstNLines());
        response.setOperationId(operation.getId());
        response.setApplicationComponentNodeId(operation.getApplicationComponentNodeId());
        // The "policy-id" key is read straight from the map, without the required-property check
        // in getConfigProperty.
        String policyIdString = configKeyVsValue.get("policy-id");
        response.setPolicyId(policyIdString);
        if (filesNotFound != null)
            response.setLogFilesNotFound(filesNotFound.toArray(new String[filesNotFound.size()]));
        return response;
    }

    /** Accepts "ENV_" prefixed values from the hash to pass to spawned process as environment variables */
    private static Map<String, String> getEnvironmentProperties(RunLocalScriptOperation operation) {
        Map<String, String> envNameVsValue = new HashMap<String, String>();

        NameValuePair[] nvPairs = operation.getProperties();
        for (NameValuePair nvp : nvPairs) {
            String potentialEnvVarName = nvp.getName();
            // Matching is case-sensitive and strips the prefix: ENV_JAVA_HOME=/opt/jdk becomes
            // JAVA_HOME=/opt/jdk.
            if (potentialEnvVarName.startsWith("ENV_")) {
                String environmentVarName = potentialEnvVarName.substring("ENV_".length());
                envNameVsValue.put(environmentVarName, nvp.getValue());
            }
        }
        if (logger.isDebugEnabled())
            logger.debug("RLS operation environment: " + envNameVsValue);

        // The operation's own environment is applied after the prefixed properties and overrides
        // matching names. The two fixed keys are written after that and keep their ENV_ prefix,
        // unlike the stripped names above.
        envNameVsValue.putAll(NameValuePair.convertNameValuePairsToMap(operation.getEnvironment()));
        String systemPropertiesCsv = NameValuePair.convertNVPToCSV(operation.getSystemProperties());
        envNameVsValue.put("ENV_SYSTEM_PROPERTIES", systemPropertiesCsv);
        NameValuePair[] startupOptions = operation.getStartupOptions();
        String startupOptionCsv = "";
        if (startupOptions != null) {
            StringBuilder sb = new StringBuilder();
            // Only option names are joined and their values are dropped. Names a and b give "a,b".
            // A null array still sets ENV_STARTUP_OPTIONS to "".
            for (int i = 0; i < startupOptions.length; i++) {
                NameValuePair option = startupOptions[i];
                String name = option.getName();
                sb.append(name);
                if (i != startupOptions.length - 1)
                    sb.append(",");
            }
            startupOptionCsv = sb.toString();
        }
        envNameVsValue.put("ENV_STARTUP_OPTIONS", startupOptionCsv);
        return envNameVsValue;
    }

    private static void cleanupScriptOutput(List<String> scriptOutput) {
        // This is null when the executor reported no output files.
        if (scriptOutput == null)
            return;
        for (String scriptOutputFile : scriptOutput) {
            File file = new File(scriptOutputFile);
            // A failed delete is logged and the loop moves on to the remaining files.
            boolean fileWasDeleted = file.delete();

            if (!fileWasDeleted)
                logger.error("Failed to delete script output file: " + scriptOutputFile);
        }
    }

    private static String getZipFileName(ScriptExecutor scriptExecutor) {
        String scriptName = new File(scriptExecutor.getScriptPath()).getName();
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. A
        // script /x/run.sh gives a name of the form run.sh-yyyy_MM_dd__HH_mm_ss.zip.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss");
        String dateSuffix = formatter.format(new Date());
        return String.format("%s-%s.zip", scriptName, dateSuffix);
    }

    private static List<String> getLogPathsToCollect(Map<String, String> configKeyVsValue) {
        String logPathsToCollectCSV = getConfigProperty(RunLocalScriptConfig.LOG_PATHS_TO_CAPTURE, configKeyVsValue);
        // The result must be a mutable list, because handleOperation appends the script's output
        // paths to it.
        if (logPathsToCollectCSV == null)
            return new ArrayList<String>();
        List<String> logPaths = StringOperations.parseCommaSeparatedString(logPathsToCollectCSV);
        //resolve any directive e.g. ${machine.agent.directory}/file.log
        List<String> resolvedLogPaths = new ArrayList<String>();
        for (String logPath : logPaths) {
            String toAdd = logPath;
            if (logPath.contains("${machine.agent.directory}")) {
                // Every occurrence of the placeholder is replaced, not just the first.
                toAdd = logPath.replace("${machine.agent.directory}", getWorkingDirectoryPath());
            }
            resolvedLogPaths.add(toAdd);
        }
        return resolvedLogPaths;
    }

    private static LogCompressor prepareLogCompressor(String zipFileName) {
        String zipFilePath = getJavaTempDir() + getFileSep() + zipFileName;
        return new LogCompressor(zipFilePath, new StringBuilder(), new Log4JLogger(logger));
    }

    /**
     * The synchronized accessors guard the static caches, which concurrent operations share.
     */
    private synchronized static String getFileSep() {
        if (fileSeparator == null)
            fileSeparator = System.getProperty("file.separator");
        return fileSeparator;
    }

    private synchronized static String getWorkingDirectoryPath() {
        if (workingDirectoryPath == null)
            workingDirectoryPath = System.getProperty("user.dir");
        return workingDirectoryPath;
    }

    /**
     * The override lasts only until a later handleOperation call with a non-null installDir
     * replaces it.
     */
    public synchronized static void setWorkingDirectoryPathForUnitTests(String workingDirectoryPathOverride) {
        workingDirectoryPath = workingDirectoryPathOverride;
    }

    private static String getJavaTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    private static ScriptExecutor prepareScriptExecutor(Map<String, String> configKeyVsValue,
                                                        Map<String, String> environment, String installDir) {
        ScriptExecutorBuilder builder = new ScriptExecutorBuilder();

        // A given installDir becomes both the executor's working directory and the value used for
        // ${machine.agent.directory}.
        if (installDir != null) {
            builder.workingDirectory(installDir);
            builder.shouldUseWorkingDirectoryAsNameQualifier(true);
            synchronized (RunLocalScriptActionHandler.class) {
                workingDirectoryPath = installDir;
            }
        }

        String configuredScriptPath = getConfigProperty(RunLocalScriptConfig.SCRIPT_PATH, configKeyVsValue);
        String scriptPath = configuredScriptPath;
        // A null script path is passed to the builder unchanged.
        if (configuredScriptPath != null && configuredScriptPath.contains("${machine.agent.directory}")) {
            //substitute the working directory for the variable
            scriptPath = configuredScriptPath.replace("${machine.agent.directory}", getWorkingDirectoryPath());
        }

        builder.scriptPath(scriptPath);
        String scriptArgsCSV = getConfigProperty(RunLocalScriptConfig.SCRIPT_ARGS, configKeyVsValue);
        if (scriptArgsCSV != null) {
            // Arguments are split on commas, so "-v,out.txt" gives two arguments.
            String[] scriptArgs = StringOperations.parseCommaSeparatedStringToArray(scriptArgsCSV);
            builder.scriptArgs(scriptArgs);
        }

        String timeoutInMinString = getConfigProperty(RunLocalScriptConfig.TIMEOUT_IN_MINUTES, configKeyVsValue);
        if (timeoutInMinString != null) {
            // Integer.parseInt throws NumberFormatException on non-numeric text, and the exception
            // propagates out of handleOperation. When the setting is absent, no timeout is set on
            // the builder.
            int timeoutInMin = Integer.parseInt(timeoutInMinString);
            builder.timeout(timeoutInMin);
            builder.timeoutUnit(TimeUnit.MINUTES);
        }

        builder.mergeStdErr(true);

        builder.logToFile(true);

        builder.environment(environment);

        return builder.getScriptExecutor();
    }

    private static String getConfigProperty(RunLocalScriptConfig config, Map<String, String> properties) {
        String value = properties.get(config.getKey());
        // A missing required key is logged and returns null, just like a missing optional key.
        // Callers can only tell the two apart through the log.
        if (value == null && config.isRequired()) {
            logger.error(String.format("Required property '%s' not found", config.getKey()));
            return null;
        }
        return value;
    }

    private static Map<String, String> convertNVPArrayToMap(NameValuePair[] properties) {
        // LinkedHashMap keeps the input order, and if a name appears twice the later value wins.
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (properties == null) {
            return result;
        }
        for (NameValuePair nvp : properties) {
            result.put(nvp.getName(), nvp.getValue());
        }
        return result;
    }
}
