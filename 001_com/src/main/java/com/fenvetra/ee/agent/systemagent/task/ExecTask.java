/*
 * Turns a task definition and its arguments into an OS process that is prepared once at
 * construction and started on each execute. The command is either a script on disk or a named
 * system command. A script's path may come from an argument referenced with a leading "$"; it is
 * resolved against a working directory, and its line endings are normalized. Arguments are ordered
 * by an optional args pattern. execute starts a new process, killing any earlier one, and rebinds
 * the two proxy readers to its streams. Depending on the task definition, execute may also wait
 * for the process and fail on a nonzero exit. stop destroys the current process.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.TaskOutput;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.ExecTaskType;
import com.fenvetra.ee.util.io.PathResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecTask implements ITask {

    private Logger logger = LogManager.getLogger(ExecTask.class.getName());

    private ExecTaskMetaData taskMetaData;
    private Map<String, String> taskArguments; //  Map of argument name vs arg value

    /**
     * The process is replaced on each execute, and the previous one is destroyed first.
     */
    private Process process;
    private ProcessBuilder processBuilder;

    /**
     * The readers are created once and rebound to each new process's streams. A reader obtained
     * from getOutputReader or getErrorReader therefore stays the same object across executions.
     */
    private ProxyBufferedReader outReader;
    private ProxyBufferedReader errReader;

    /**
     * Set only by the package-private constructor. Otherwise, for FILE tasks, it is filled in from
     * the task definition in initProcess.
     */
    private File workingDir;

    /**
     * The public constructors leave the working dir unset; the first also passes an empty
     * environment.
     */
    public ExecTask(ExecTaskMetaData taskData, Map<String, String> taskArguments) throws TaskInstantiationException {
        this(taskData, taskArguments, Collections.<String, String>emptyMap());
    }

    ExecTask(ExecTaskMetaData taskData, Map<String, String> taskArguments, String workingDir) throws TaskInstantiationException {
        this(taskData, taskArguments, workingDir, Collections.<String, String>emptyMap());
    }

    public ExecTask(ExecTaskMetaData taskData, Map<String, String> taskArguments, Map<String, String> environmentVars) throws TaskInstantiationException {
        taskMetaData = taskData;
        this.taskArguments = taskArguments;
        initProcess(environmentVars);
    }

    private ExecTask(ExecTaskMetaData taskData, Map<String, String> taskArguments, String workingDir, Map<String, String> environmentVars) throws TaskInstantiationException {
        taskMetaData = taskData;
        this.taskArguments = taskArguments;
        this.workingDir = new File(workingDir);

        initProcess(environmentVars);
    }

    /**
     * Builds the command list and ProcessBuilder but starts nothing. Resolution failures surface
     * as TaskInstantiationException at construction time.
     */
    private void initProcess(Map<String, String> env) throws TaskInstantiationException {
        logger.info("Initializing process for exec task");

        // Initialize the readers
        outReader = new ProxyBufferedReader(null);
        errReader = new ProxyBufferedReader(null);

        String commandString;

        // If a script on disk is to be run, resolve its path and normalize its line endings
        if (taskMetaData.getExecTaskType().equals(ExecTaskType.FILE)) {

            // Get resolved working dir
            if (workingDir == null) workingDir = getWorkingDir();

            // Fetch and resolve file path for this task
            String filePath;

            // get the path from the task arguments if it belongs there
            if (taskMetaData.getFilePath() != null && taskMetaData.getFilePath().startsWith("$")) {
                // A path like "$script" is looked up as the argument named "script". For example,
                // with arguments {script: "run.sh"}, "$script" resolves to "run.sh".
                filePath = taskArguments.get(taskMetaData.getFilePath().substring(1));
                logger.info("Resolved file path [" + taskMetaData.getFilePath() + "] -> [" + filePath + "]");
            } else {
                // else get the path from the task meta data, which is explicitly mentioned
                filePath = taskMetaData.getFilePath();
            }
            try {
                logger.info("Running executable script on disk [" + filePath + "]");
                // The script path is resolved against the working dir. An IOException here turns
                // into TaskInstantiationException, so the task is never built.
                commandString = PathResolver.getResolvedAndValidatedPathOnDisk(workingDir.getAbsolutePath(), filePath);
            } catch (IOException e) {
                logger.error("Cannot resolve path to a script on disk [" + filePath + "], cannot instantiate task [" + taskMetaData.getName() + "]");
                throw new TaskInstantiationException("Cannot resolve path to a script on disk [" + filePath + "]");
            }
            logger.info("Executing script [" + commandString + "]");
            // Line endings in the script are normalized in place before it is run. An IOException
            // from this is only logged and the task is still built, whereas an
            // IllegalOperationException is rethrown unchecked.
            try {
                File executable = new File(commandString);
                LineEndingNormalizer normalizer = new LineEndingNormalizer();
                normalizer.normalizeLineEndings(executable);

            } catch (IOException e) {
                logger.error("Cannot fix CRLF characters in executable script  [" + commandString + "]", e);

            } catch (IllegalOperationException e) {
                throw new RuntimeException(e);
            }
        } else {
            logger.info("Running system command [" + taskMetaData.getCommandName() + "]");
            commandString = taskMetaData.getCommandName();
        }

        List<String> commandList = new ArrayList<String>();
        commandList.add(commandString);
        // A method name, when present, becomes the first argument right after the command, ahead
        // of the task arguments.
        if (taskMetaData.getMethodName() != null) {
            commandList.add(taskMetaData.getMethodName());
        }

        logger.debug("Adding exec task arguments");

        addArguments(commandList);

        logger.info("Initializing process builder with command list" + commandList);
        processBuilder = new ProcessBuilder(commandList);

        // The process directory always comes from the task definition via getWorkingDir. The
        // workingDir field above only affects where the script path is resolved.
        processBuilder.directory(getWorkingDir());

        logger.info("Initializing process builder with enviornment variables " + env.toString());
        // ProcessBuilder starts with a copy of the agent's own environment, so these entries are
        // added on top and override any variables of the same name.
        processBuilder.environment().putAll(env);
    }


    @Override
    public TaskOutput execute(Map<String, String> taskArguments, TaskExecutionContext taskContext) throws TaskExecutionException {
        try {
            logger.info("Running Executable Command [" + processBuilder.command() + "]");
            // Any earlier process from this task is destroyed before a new one is started, so at
            // most one is tracked.
            if (process != null) {
                process.destroy();
            }
            process = processBuilder.start();
            InputStream outStream = process.getInputStream();


            // Each proxy is closed and then bound to the new process's stream, so readers held by
            // callers switch to the current run.
            outReader.close();
            outReader.initReader(outStream);

            InputStream errStream = process.getErrorStream();


            errReader.close();
            errReader.initReader(errStream);
            // The readers are bound before any wait for exit, so the streams are attached before
            // this call can block.
            checkProcessExitCode();

            // When the task does not wait for exit, success is returned while the process may
            // still be running.
            return new TaskOutput("Task [" + taskMetaData.getName() + "] execution successful");
        } catch (IOException e) {
            logger.error("Error executing executable task", e);
            throw new TaskExecutionException("Error running Process [" + processBuilder.command() + "] -" + e.getMessage());
        }

    }

    /**
     * A nonzero exit fails the task. On interrupt, the flag is restored, the process is destroyed
     * and the task fails, as in AForkedJavaTask.
     */
    private void checkProcessExitCode() throws TaskExecutionException {
        // Without the wait flag the exit code is never checked.
        if (taskMetaData.isWaitForProcessExit()) {
            logger.debug("Will wait for process exit , before sending execution status.");
            try {

                int processExitCode = process.waitFor();
                if (processExitCode != 0) {
                    logger.error("Process [" + processBuilder.command() + "] Exited with error code" + processExitCode);
                    throw new TaskExecutionException("Process [" + processBuilder.command() + "] Exited with error code" + processExitCode);
                }
                logger.debug("Process exited with code: " + processExitCode);
            } catch (InterruptedException e) {
                logger.debug("Exception while waiting for process to exit", e);
                Thread.currentThread().interrupt();
                process.destroy();
                throw new TaskExecutionException(e);
            }
        }
    }

    /**
     * A null or empty working dir falls back to the task dir. Otherwise the working dir is
     * resolved against the task dir, and a resolution failure prevents the task from being built.
     */
    private File getWorkingDir() throws TaskInstantiationException {
        String dir = taskMetaData.getWorkingDir();

        logger.trace("Process working dir specified" + dir);

        if (dir != null && !dir.equals("")) {
            try {
                logger.debug("Resolving working directory  [" + taskMetaData.getWorkingDir() + "]");
                dir = PathResolver.getResolvedAndValidatedPathOnDisk(taskMetaData.getTaskDir(), taskMetaData.getWorkingDir());

            } catch (IOException e) {
                logger.error("Cannot resolve working directory on disk[" + taskMetaData.getWorkingDir() + "], cannot instantiate task [" + taskMetaData.getName() + "]", e);

                throw new TaskInstantiationException("Cannot resolve working directory to a path on disk[" + taskMetaData.getWorkingDir() + "]");
            }
        } else {
            dir = taskMetaData.getTaskDir();
        }

        File workingDirFile = new File(dir);
        logger.trace("Process working dir resolved" + dir);

        return workingDirFile;
    }

    /**
     * taskArguments must be non-null for either branch below, since both iterate it. The earlier
     * null check only selects the log message.
     */
    private void addArguments(List<String> commandList) {
        if ((taskArguments != null) && !(taskArguments.isEmpty())) {
            logger.info("Adding task arguments: " + taskArguments);
        } else {
            logger.info("No task arguments to add");
        }

        String argsPattern = taskMetaData.getArgsPattern();

        if (argsPattern != null) {
            logger.info("Args Pattern for task " + argsPattern);
        }

        //if the pattern is specified order the arguments accordingly
        if ((argsPattern != null) && (!argsPattern.trim().equals(""))) {
            Map<String, String> orderedArgs = new LinkedHashMap<String, String>();
            // Each whitespace-separated token of the pattern becomes an ordered slot, and repeated
            // tokens collapse into one slot. Arguments are matched to a slot by "$" plus their
            // name. For example, pattern "$b $a $c" with {a:"1", b:"2", c:" "} yields "2", "1",
            // "".
            String[] argTokens = argsPattern.trim().split("\\s+");

            for (String argToken : argTokens) {
                orderedArgs.put(argToken, null);
            }

            for (Map.Entry<String, String> taskArg : taskArguments.entrySet()) {
                String argName = "$" + taskArg.getKey();
                String argValue = taskArg.getValue();

                // Blank values and arguments not named in the pattern are dropped, so extra
                // arguments never reach the command.
                if (argValue != null && !argValue.trim().equals("") && orderedArgs.containsKey(argName)) {
                    logger.info("Mapping arg token [" + argName + "] -> [" + argValue + "]");
                    orderedArgs.put(argName, argValue);
                }
            }

            //ordered args are built
            for (String argValue : orderedArgs.values()) {
                // An unfilled slot becomes an empty-string argument, so later arguments keep their
                // positions.
                if (argValue == null) {
                    commandList.add("");
                    continue;
                }
                commandList.add(argValue);
            }
        } else { //If no pattern is specified
            logger.debug("No pattern specified ");
            // Without a pattern, argument order follows the iteration order of the map passed in,
            // and names are ignored.
            for (Map.Entry<String, String> argument : taskArguments.entrySet()) {
                commandList.add(argument.getValue());
            }
        }
    }


    public BufferedReader getOutputReader() {
        return outReader;
    }

    public BufferedReader getErrorReader() {
        return errReader;
    }


    public String getName() {
        return taskMetaData.getName();
    }

    public String getDescription() {
        return taskMetaData.getDescription();
    }

    @Override
    public void stop() {
        logger.info("Forcing stop for Executable Command [" + processBuilder.command() + "]");
        try {
            if (process != null) {
                process.destroy();
            } else logger.info("No process to stop");
        } catch (Exception e) {
            logger.info("Error while Forcing stop for Executable Command [" + processBuilder.command() + "]", e);
        }
    }
}
