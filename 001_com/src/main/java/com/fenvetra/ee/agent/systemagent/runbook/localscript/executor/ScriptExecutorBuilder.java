/*
 * Collects script settings through chained setters and copies them onto a new ScriptExecutor in
 * getScriptExecutor. Timeout and timeout unit are copied only if set, so the executor keeps its
 * own values otherwise. The two flags and the environment are always copied, so an unset
 * environment is passed as null. Each call builds a fresh executor, and every executor built by
 * one builder shares the same argument array.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript.executor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds a ScriptExecutor. Without a working directory the executor refuses to run. With the
 * working directory as name qualifier, a relative script path is taken relative to the working
 * directory rather than to the agent's current directory.
 */
public class ScriptExecutorBuilder {

    /**
     * One shared empty array, so "no arguments" is never null.
     */
    private static final String[] NO_ARGS = new String[0];

    private String workingDirectory;
    private boolean useWorkingDirectoryAsNameQualifier;
    private String scriptPath;
    private String[] scriptArgs = NO_ARGS;
    /**
     * An Integer, so an unset timeout is distinguished from an explicit 0.
     */
    private Integer timeout;
    private TimeUnit timeoutUnit;
    private boolean mergeStdErr;
    private boolean logToFile;
    private Map<String, String> environment;

    public ScriptExecutorBuilder workingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
        return this;
    }

    public ScriptExecutorBuilder shouldUseWorkingDirectoryAsNameQualifier(boolean useWorkingDirectoryAsNameQualifier) {
        this.useWorkingDirectoryAsNameQualifier = useWorkingDirectoryAsNameQualifier;
        return this;
    }

    public ScriptExecutorBuilder scriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
        return this;
    }

    public ScriptExecutorBuilder scriptArgs(String[] scriptArgs) {
        // A null argument list becomes an empty one, so the executor always gets an array.
        this.scriptArgs = scriptArgs == null ? NO_ARGS : scriptArgs;
        return this;
    }

    public ScriptExecutorBuilder timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public ScriptExecutorBuilder timeoutUnit(TimeUnit timeoutUnit) {
        this.timeoutUnit = timeoutUnit;
        return this;
    }

    public ScriptExecutorBuilder mergeStdErr(boolean mergeStdErr) {
        this.mergeStdErr = mergeStdErr;
        return this;
    }

    public ScriptExecutorBuilder logToFile(boolean logToFile) {
        this.logToFile = logToFile;
        return this;
    }

    public ScriptExecutorBuilder environment(Map<String, String> environment) {
        this.environment = environment;
        return this;
    }

    public ScriptExecutor getScriptExecutor() {
        ScriptExecutor scriptExecutor = new ScriptExecutor(scriptArgs);
        // Only a non-null working directory is marked as set. Without one, the executor refuses to
        // run.
        if (workingDirectory != null) {
            scriptExecutor.setWorkingDirectory(workingDirectory);
            scriptExecutor.setWorkingDirectorySet(true);
        }
        String path = scriptPath;
        // With working directory "/opt/scripts" and script "run.sh", the path becomes
        // "/opt/scripts/run.sh". An absolute path such as "/tmp/x.sh", a missing working directory
        // or a null path leaves the path as given.
        if (useWorkingDirectoryAsNameQualifier && workingDirectory != null && path != null && !new File(path).isAbsolute()) {
            path = new File(workingDirectory, path).getPath();
        }
        scriptExecutor.setScriptPath(path);
        if (timeout != null) {
            scriptExecutor.setTimeout(timeout);
        }
        if (timeoutUnit != null) {
            scriptExecutor.setTimeoutUnit(timeoutUnit);
        }
        scriptExecutor.setMergeStdErr(mergeStdErr);
        scriptExecutor.setLogToFile(logToFile);
        scriptExecutor.setEnvironment(environment);
        return scriptExecutor;
    }
}
