/*
 * Runs a task in a separate JVM and blocks until it exits. Subclasses supply setup, the main class
 * and arguments; execute builds a java command from the current JVM's java.home and classpath plus
 * any extra entries, starts it in the task directory, and pumps the child's stdout and stderr
 * through scheduled stream readers. A non-zero exit code or an interrupt becomes a
 * TaskExecutionException. process and logger are instance state shared by execute and stop, so one
 * instance drives one child process at a time.
 */
package com.fenvetra.ee.agent.systemagent.api;

import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.task.StreamReaderRunnable;
import com.fenvetra.ee.agent.systemagent.task.TaskThreadPools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;

/**
 * Behaviour Characteristics:
 * --------------------------
 * - synchronous
 * - blocking
 * - forks a JVM process
 *
 */
public abstract class AForkedJavaTask extends AJavaTask {

    private static final String JAVA_HOME      = System.getProperty("java.home");
    private static final String SYSTEM_CLASSPATH = System.getProperty("java.class.path");
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    private static final String PATH_SEPARATOR = System.getProperty("path.separator");
    /**
     * Launcher of the running JVM, for example java.home "/opt/jre" with "/" as separator gives
     * "/opt/jre/bin/java".
     */
    private static final String JAVA_CMD       = JAVA_HOME + FILE_SEPARATOR + "bin" + FILE_SEPARATOR + "java";
    private static final String JAVA_CP        = "-cp";

    /**
     * Assigned only after the child starts, so stop() can kill it; null before the first
     * successful start.
     */
    private Process process;
    private Logger logger;

    @Override
    public TaskOutput execute( Map<String,String> taskArguments, TaskExecutionContext taskContext)
        throws TaskExecutionException {

        // Kept in a field so stop() and the stderr consumer can log with the task's logger.
        logger = taskContext.getLogger();

        // Pre-execute phase
        preExecute(taskArguments, taskContext);

        // assemble the command to be executed
        String[] additionalClassPathEntries = taskContext.getAdditionalClasspathEntries();

        File systemClassPathFile = new File(SYSTEM_CLASSPATH);

        StringBuilder classPath;
        // A relative classpath is prefixed with "src/../", for example "lib/a.jar" becomes
        // "src/../lib/a.jar" (with "/" as separator), and resolves against the child's working
        // directory; only the start of the string gets the prefix.
        if (systemClassPathFile.isAbsolute()) {
            classPath = new StringBuilder(SYSTEM_CLASSPATH);
        } else {
            classPath = new StringBuilder("src" + File.separator + ".." + File.separator + SYSTEM_CLASSPATH);
        }

        if ( additionalClassPathEntries != null ) {
            for ( String additionalClassPathEntry : additionalClassPathEntries ) {
                // Each extra entry is joined with the platform path separator, for example base
                // "a.jar" plus "b.jar" gives "a.jar:b.jar" on Unix.
                classPath.append(PATH_SEPARATOR).append(additionalClassPathEntry);
            }
        }

        List<String> jvmLaunchComamnd = new ArrayList<String>();
        jvmLaunchComamnd.add(JAVA_CMD);
        jvmLaunchComamnd.add(JAVA_CP);
        jvmLaunchComamnd.add(classPath.toString());
        // Argument order is java, -cp, classpath, main class, then the program arguments; a null
        // argument array adds nothing.
        jvmLaunchComamnd.add(getMainClass());

        String[] args = getProgramArguments();
        if ( args != null ) {
            Collections.addAll(jvmLaunchComamnd, args);
        }

        ProcessBuilder processBuilder = new ProcessBuilder(jvmLaunchComamnd);

        // The task directory becomes the child's working directory, which is also what a relative
        // classpath resolves against.
        processBuilder.directory(new File(taskContext.getTaskDir()));
        logger.info("jvmLaunchComamnd: " + jvmLaunchComamnd);
        logger.info("task working directory: " + taskContext.getTaskDir());

        try {
            process = processBuilder.start();
        } catch (IOException e) {
            throw new TaskExecutionException(e);
        }
        // forward the stdout of the new jvm to the enclosing jvm runtime
        StreamReaderRunnable sysOutReader = new StreamReaderRunnable(new BufferedReader(new InputStreamReader(process.getInputStream())));
        SysOutPrinter sysOutPrinter = new SysOutPrinter();
        sysOutReader.addStreamConsumer(sysOutPrinter);
        // Both readers run on the shared verifier pool, first after 1000 ms and then with 100 ms
        // between runs.
        ScheduledFuture<?> sysOutFuture = TaskThreadPools.getVerifierThreadPool().scheduleWithFixedDelay(sysOutReader, 1000, 100, TimeUnit.MILLISECONDS);

        // forward the stderr of the new jvm to the enclosing jvm runtime
        StreamReaderRunnable sysErrReader = new StreamReaderRunnable(new BufferedReader(new InputStreamReader(process.getErrorStream())));
        SysErrPrinter sysErrPrinter = new SysErrPrinter();
        sysErrReader.addStreamConsumer(sysErrPrinter);
        ScheduledFuture<?> sysErrFuture = TaskThreadPools.getVerifierThreadPool().scheduleWithFixedDelay(sysErrReader, 1000, 100, TimeUnit.MILLISECONDS);

        try {
            int processExitCode = process.waitFor();
            if (processExitCode != 0) {
                throw new TaskExecutionException("Task process exited with error code " + processExitCode);
            }
        } catch (InterruptedException e) {
            logger.debug("Exception while waiting for process to exit", e);
            // Restores the interrupt flag and kills the child before failing, so no orphan process
            // keeps running.
            Thread.currentThread().interrupt();
            process.destroy();
            throw new TaskExecutionException(e);

        } finally {
            try {
                // The one-second pause gives the readers time to forward the child's last output
                // before the consumers are deactivated and the futures cancelled; if interrupted,
                // the flag is restored and cleanup continues.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sysOutPrinter.setInactive();
            sysErrPrinter.setInactive();
            sysErrFuture.cancel(true);
            sysOutFuture.cancel(true);

        }

        // Reached only when the child exited with code 0.
        return new TaskOutput("Task executed successfully.");
    }

    @Override
    public void stop() {
        try {
            // Exceptions, including the one thrown when no process has started yet, are logged
            // (when a logger is set) rather than rethrown.
            process.destroy();
        } catch (Exception e) {
            if (logger != null) {
                logger.info("Error while Forcing stop for forked java command", e);
            }
        }
    }

    /**
     * Forwards each line of the child's stdout to println until execute marks it inactive.
     */
    private class SysOutPrinter implements IStreamConsumer {
        private boolean active = true;

        @Override
        public void consumeLine(String line) {
            println(line);
        }

        @Override
        public boolean isActive() {
            return this.active;
        }

        void setInactive() {
            this.active = false;
        }
    }

    /**
     * Sends each stderr line both to the task logger at error level, when one is set, and to
     * printlnErr.
     */
    private class SysErrPrinter implements IStreamConsumer {
        private boolean active = true;

        @Override
        public void consumeLine(String line) {
            if (logger != null) {
                logger.error(line);
            }
            printlnErr(line);
        }

        @Override
        public boolean isActive() {
            return this.active;
        }

        void setInactive() {
            this.active = false;
        }
    }

    /**
     * Runs before the command is assembled; throwing here aborts the task before any process is
     * forked.
     */
    protected abstract void preExecute(Map<String, String> taskArguments, TaskExecutionContext taskContext) throws TaskExecutionException;
    
    protected abstract String getMainClass();

    /**
     * May return null, meaning the child gets no program arguments.
     */
    protected abstract String[] getProgramArguments();
}
