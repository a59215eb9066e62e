/*
 * Runs a script as a child process after checking that its canonical path lies under the
 * local-scripts folder of the working directory. It then streams the output through
 * ProcessOutputCallback tasks and waits for the process to exit within a timeout. Callers
 * configure it through the setters, call execute(), then blockUntilScriptCompletes(), and
 * afterwards read the exit code, header lines, log paths and error state from the getters.
 * Failures are not thrown; they set errorOccurredDuringExecution, errorMessage and sometimes
 * throwable. Both thread pools are shut down whenever execute() returns, so an instance supports
 * one run.
 */
package com.fenvetra.ee.agent.systemagent.runbook.localscript.executor;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScriptExecutor implements ScriptExecutorConstants
{
    private static final Logger logger = LogManager.getLogger("com.fenvetra.ops.runbook." + ScriptExecutor.class.getSimpleName());

    /**
     * Extra variables merged over the inherited environment by createProcessBuilder; null means
     * none are added.
     */
    protected Map<String, String> environment;
    /**
     * Path as given; it is canonicalized for execution but used unchanged as the prefix of the log
     * file names.
     */
    protected String scriptPath;
    private String canonicalScriptPath;
    private String workingDirectory;
    private String canonicalWorkingDirectory;
    private String[] scriptArgs;

    private boolean logToFile;
    private boolean logToConsole;

    private boolean isWorkingDirectorySet;

    private boolean mergeStdErr;

    /**
     * Together with timeoutUnit, this bounds the wait for process exit, by default to 120 seconds.
     */
    protected int timeout = 120;
    private TimeUnit timeoutUnit = TimeUnit.SECONDS;

    private ProcessBuilder pb;
    private Process p;

    /**
     * Holds one future in merged mode, and two (stdout, then stderr) otherwise.
     */
    private List<Future<StringBuilder>> outputCallbackFutures = new ArrayList<>();

    /**
     * Used to collect output
     */
    private ExecutorService callbackPool;
    /**
     * Used to explicitly time-bound the timeout of the process execution
     */
    private ExecutorService processExecutor = Executors.newSingleThreadExecutor();
    private int exitCode;
    /**
     * Set only by blockUntilScriptCompletes in merged mode; it stays null otherwise.
     */
    private StringBuilder firstNLines;
    /**
     * Holds one entry per output reader, and that entry is null when logToFile is false.
     */
    private List<String> outputFilePaths;

    /**
     * Counted down only when waitFor returns, so it stays closed after a timeout.
     */
    private CountDownLatch latch;
    /**
     * Set right after the process starts; the log file timestamps format this value, so it must be
     * set before submitProcessOutputCallbacks runs.
     */
    private Date start;
    private boolean errorOccurredDuringExecution;
    private String errorMessage;
    private Throwable throwable;

    private ScriptExecutor()
    {
        // Two threads let the stdout and stderr readers drain at the same time in unmerged mode.
        callbackPool = Executors.newFixedThreadPool(2, new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable)
            {
                Thread thread = new Thread(runnable);
                thread.setName("process-callback");
                return thread;
            }
        });
        latch = new CountDownLatch(1);
        outputFilePaths = new ArrayList<>();
    }

    ScriptExecutor(String... scriptArgs)
    {
        this();
        // The array is copied so that later changes to the caller's array do not alter the command
        // line.
        this.scriptArgs = scriptArgs == null ? null : scriptArgs.clone();
    }

    /*package-private setters*/

    void setWorkingDirectory(String workingDirectory)
    {
        this.workingDirectory = workingDirectory;
    }

    public String getScriptPath()
    {
        return scriptPath;
    }

    public void setScriptPath(String scriptPath)
    {
        this.scriptPath = scriptPath;
    }

    void setScriptArgs(String[] scriptArgs)
    {
        this.scriptArgs = scriptArgs == null ? null : scriptArgs.clone();
    }

    void setMergeStdErr(boolean mergeStdErr)
    {
        this.mergeStdErr = mergeStdErr;
    }

    void setLogToFile(boolean logToFile)
    {
        this.logToFile = logToFile;
    }

    void setLogToConsole(boolean logToConsole)
    {
        this.logToConsole = logToConsole;
    }

    void setWorkingDirectorySet(boolean workingDirectorySet)
    {
        isWorkingDirectorySet = workingDirectorySet;
    }

    /* public methods */

    public boolean hasErrorOccurredDuringExecution()
    {
        return errorOccurredDuringExecution;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public int getExitCode()
    {
        return exitCode;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    void setTimeoutUnit(TimeUnit timeoutUnit)
    {
        this.timeoutUnit = timeoutUnit;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }

    public void setEnvironment(Map<String, String> environment)
    {
        this.environment = environment;
    }

    public StringBuilder getFirstNLines()
    {
        return firstNLines;
    }

    public List<String> getOutputFilePaths()
    {
        return outputFilePaths;
    }

    /**
     * Starts the specified script with the specified args and waits up to the timeout for it to exit.
     * Errors are recorded and can be queried afterwards instead of being thrown.
     */
    public void execute()
    {
        p = null;

        try
        {
            // Checked first; createProcessBuilder also uses this flag to set the process
            // directory, so past this point that directory is always applied.
            if (!isWorkingDirectorySet)
            {
                errorOccurredDuringExecution = true;
                errorMessage = "The system property 'singularity.install.dir' must be set to the machine agent install directory for local script actions to function";
                logger.error(errorMessage);
                return;
            }

            final File file = new File(workingDirectory);
            if (!file.exists())
            {
                errorOccurredDuringExecution = true;
                errorMessage = "Working directory: " + workingDirectory + " DNE";
                logger.error(errorMessage);
                return;
            }

            // Stored before canonicalizeScriptPath runs, because that method builds the
            // local-scripts prefix from it.
            canonicalWorkingDirectory = file.getCanonicalPath();
            canonicalScriptPath = canonicalizeScriptPath(scriptPath);
            if (canonicalScriptPath == null)
            {
                //  error messages are already populated in this case, so simply return
                return;
            }

            createProcessBuilder();
            logger.info("Executing: " + pb.command());
            if (workingDirectory != null)
            {
                logger.info("Using working directory: " + workingDirectory);
            }
            else
            {
                logger.info("Using working directory: " + System.getProperty("user.dir"));
            }

            // Must be set before start(); stderr then arrives on getInputStream, and only one
            // reader is submitted.
            if (mergeStdErr)
            {
                pb.redirectErrorStream(true);
            }

            p = pb.start();
            start = new Date();

            submitProcessOutputCallbacks();

            // The wait runs on processExecutor so that it can be bounded; on timeout, a
            // TimeoutException reaches the catch below, which destroys the process.
            exitCode = timedCall(
                    new Callable<Integer>()
                    {
                        @Override
                        public Integer call() throws Exception
                        {
                            int result = p.waitFor();
                            latch.countDown();
                            return result;
                        }
                    }
                    , timeout
                    , timeoutUnit);
        }
        catch (Throwable e)
        {
            // Destroys the process and interrupts the readers and the waiting thread before the
            // error is recorded.
            haltScriptExecution();

            throwable = e;
            errorOccurredDuringExecution = true;
            errorMessage = "Error occurred while running script";
            logger.error(errorMessage + ": " + Arrays.toString(scriptArgs), e);
        }
        finally
        {
            // Runs on every path, including the early returns above, which is why the pools cannot
            // be reused after execute().
            if (callbackPool != null && (!callbackPool.isShutdown() || !callbackPool.isTerminated()))
            {
                callbackPool.shutdownNow();
            }
            if (processExecutor != null && (!processExecutor.isShutdown() || !processExecutor.isTerminated()))
            {
                processExecutor.shutdownNow();
            }
        }
    }

    /**
     * This method ensures that the script being executed resides within the 'local-scripts'
     * directory and returns the canonical path of the script.
     *
     * @param scriptPath - absolute or relative path to the script
     * @return the canonical script path, or null if the script is missing or outside 'local-scripts'
     */
    private String canonicalizeScriptPath(String scriptPath) throws IOException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Working directory: " + canonicalWorkingDirectory);
        }

        final String machineAgentJailPath = canonicalWorkingDirectory + File.separator + "local-scripts";
        // A relative scriptPath is resolved against the JVM's current directory, not against
        // workingDirectory.
        File scriptFile = new File(scriptPath);
        if (!scriptFile.exists())
        {
            errorOccurredDuringExecution = true;
            errorMessage = String.format("File %s does not exist", scriptPath);
            logger.error(errorMessage);
            return null;
        }
        String path = scriptFile.getCanonicalPath();
        // The trailing separator rejects the folder itself and siblings such as local-scripts2.
        // Example: with working directory /opt/agent, /opt/agent/local-scripts/../conf/a.sh
        // canonicalizes to /opt/agent/conf/a.sh and is rejected.
        if (!path.startsWith(machineAgentJailPath + File.separator))
        {
            errorOccurredDuringExecution = true;
            errorMessage = "Script '"
                    + path
                    + "' must reside in '"
                    + canonicalWorkingDirectory
                    + File.separator
                    + "local-scripts'";
            logger.error(errorMessage);
            return null;
        }
        return path;
    }

    /**
     * Runs the callable on the single process thread and waits at most timeout; on timeout the
     * task is left running, and haltScriptExecution's shutdownNow is what interrupts it.
     */
    private <T> T timedCall(Callable<T> callable, long timeout, TimeUnit timeUnit)
            throws InterruptedException, ExecutionException, TimeoutException
    {
        FutureTask<T> task = new FutureTask<>(callable);
        processExecutor.execute(task);
        return task.get(timeout, timeUnit);
    }

    /**
     * Waits for the output readers and, in merged mode, stores the captured header lines as
     * firstNLines; it must be called after execute().
     */
    public void blockUntilScriptCompletes()
    {
        // Returning here also keeps latch.await() from blocking forever after a timeout or a
        // rejected script, because the latch is never counted down in those cases.
        if (errorOccurredDuringExecution)
        {
            return;
        }

        //  If we're collecting the output for the log file, we need to wait
        //  for all output callbacks to complete

        try
        {
            if (mergeStdErr)
            {
                /*
                 * Capture the output of the last executed callback
                 */
                if (!outputCallbackFutures.isEmpty())
                {
                    // In merged mode the list holds exactly one future, built with a 10-line
                    // header limit, so this is that reader's result.
                    Future<StringBuilder> future = outputCallbackFutures.get(outputCallbackFutures.size() - 1);
                    try
                    {
                        firstNLines = future.get();
                    }
                    catch (Throwable t)
                    {
                        errorMessage = "Error occurred while collecting script output";
                        errorOccurredDuringExecution = true;
                        throwable = t;
                        logger.error(errorMessage, t);
                    }
                }
            }
            else
            {
                //   wait for all outputs to complete. The output already streams to console/file as it's generated
                for (Future<StringBuilder> outputCallbackFuture : outputCallbackFutures)
                {
                    // Results are discarded because unmerged readers are built with zero header
                    // limits and capture nothing.
                    outputCallbackFuture.get();
                }
            }

            // The latch was counted down before execute received the exit code, so this normally
            // returns at once.
            latch.await();
        }
        catch (ExecutionException e)
        {
            // Like the merged branch, this records the error as well as logging it.
            errorMessage = "Error occurred while collecting script output";
            errorOccurredDuringExecution = true;
            throwable = e.getCause();
            logger.error("Error occurred while processing script output.", e.getCause());
        }
        catch (InterruptedException e)
        {
            logger.warn("Encountered an error while waiting for script completion.", e);
            // Restores the interrupt flag so that the caller can see it.
            Thread.currentThread().interrupt();
        }
    }

    /* private methods */

    private void createProcessBuilder()
    {
        List<String> args = new ArrayList<>();
        // The script path itself is the command, so the script is started directly rather than
        // through a shell.
        args.add(canonicalScriptPath);
        if (scriptArgs != null)
        {
            Collections.addAll(args, scriptArgs);
        }

        pb = new ProcessBuilder(args);

        if (isWorkingDirectorySet)
        {
            File file = new File(this.workingDirectory);
            pb.directory(file);
        }
        if (environment != null)
        {
            // pb.environment() starts as a copy of this JVM's environment, and putAll overrides
            // any matching keys.
            pb.environment().putAll(environment);
        }
    }

    private void haltScriptExecution()
    {
        if (p != null)
        {
            p.destroy();
        }

        pb = null;

        for (Future<?> future : outputCallbackFutures)
        {
            try
            {
                // cancel(true) interrupts readers that are still running.
                future.cancel(true);
            }
            catch (Exception e)
            {
                logger.error("Error occurred while cancelling output callbacks", e);
            }
        }

        callbackPool.shutdownNow();
        // This interrupts a p.waitFor() that is still pending after a timeout.
        processExecutor.shutdownNow();
    }

    private void submitProcessOutputCallbacks()
    {
        if (mergeStdErr)
        {
            // This reader keeps up to 10 lines, within MAX_HEADER_BYTES_TO_CAPTURE_IN_BYTES, and
            // its result becomes firstNLines.
            String fileName = getMergedOutputFileName();
            outputFilePaths.add(fileName);

            outputCallbackFutures.add(callbackPool.submit(new ProcessOutputCallback(p.getInputStream(),
                    10,
                    ProcessOutputCallback.MAX_HEADER_BYTES_TO_CAPTURE_IN_BYTES,
                    logToConsole,
                    logToFile,
                    fileName)));
        }
        else
        {
            // Stdout is added first and stderr second, both to the path list and to the futures.
            String stdOutFileName = getUnMergedOutputFileName(false);
            outputFilePaths.add(stdOutFileName);

            outputCallbackFutures.add(callbackPool.submit(new ProcessOutputCallback(p.getInputStream(),
                    logToConsole,
                    logToFile,
                    stdOutFileName)));

            String stdErrFileName = getUnMergedOutputFileName(true);
            outputFilePaths.add(stdErrFileName);

            outputCallbackFutures.add(callbackPool.submit(new ProcessOutputCallback(p.getErrorStream(),
                    logToConsole,
                    logToFile,
                    stdErrFileName)));
        }
    }

    /**
     * @param stderr - whether the error stream for getting the output of the script's stderr is to be used
     * @return output file name if logToFile==true. Otherwise null.
     */
    private String getUnMergedOutputFileName(boolean stderr)
    {
        if (!logToFile)
        {
            return null;
        }
        String streamQualifier = stderr ? "STDERR" : "STDOUT";
        // Example: scriptPath local-scripts/run.sh gives
        // local-scripts/run.sh_STDOUT_<yyyy-MM-dd_HH-mm-ss>.log next to the script; both streams
        // share the same start timestamp.
        return String.format("%s_%s_%s.log", scriptPath, streamQualifier, getTimeStampSuffix());
    }

    /**
     * @return merged output file name (stderr and stdout).  null if logToFile==false
     */
    private String getMergedOutputFileName()
    {
        if (!logToFile)
        {
            return null;
        }
        // Same as the unmerged name, but without the stream tag.
        return String.format("%s_%s.log", scriptPath, getTimeStampSuffix());
    }

    private String getTimeStampSuffix()
    {
        // Created per call because SimpleDateFormat is not thread-safe. "HH" is a 24-hour clock,
        // so 13:05:09 and 01:05:09 format as 13-05-09 and 01-05-09.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(start);
    }
}
