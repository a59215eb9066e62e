/*
 * Runs Ant in a forked Java process, with Ant's Launcher as the main class and the fixed arguments
 * -buildfile run.xml. preExecute writes the task arguments to args.properties in the task
 * directory, one key=value line per entry.
 */
package com.fenvetra.ee.agent.systemagent.task.ant;

import com.fenvetra.ee.agent.systemagent.api.AForkedJavaTask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import org.apache.tools.ant.launch.Launcher;

/**
 * An Ant task launcher. Uses {@link Launcher} to invoke ant build scripts in forked processes.
 */
public class AntTask extends AForkedJavaTask {
    private static final String ANT_LAUNCHER_CLASS_NAME = Launcher.class.getName();
    private static final String[] ANT_LAUNCHER_ARGS = {
            "-buildfile", "run.xml"
    };

    @Override
    protected String getMainClass() {
        return ANT_LAUNCHER_CLASS_NAME;
    }

    @Override
    protected String[] getProgramArguments() {
        return ANT_LAUNCHER_ARGS;
    }

    @Override
    protected void preExecute(final Map<String, String> taskArguments, final TaskExecutionContext taskContext) throws TaskExecutionException {
        // Any old file is deleted first. Opening a FileOutputStream would truncate it anyway, so
        // no old entries survive.
        File propertiesFile = new File(taskContext.getTaskDir(), "args.properties");
        if (propertiesFile.exists()) {
            propertiesFile.delete();
        }
        try {
            // Entries are written as they are, in the platform default charset and with no
            // properties escaping. For example {target=dist} gives the line target=dist, and an
            // empty map leaves an empty file.
            try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(propertiesFile)))) {
                for (Map.Entry<String, String> taskArgument : taskArguments.entrySet()) {
                    writer.println(taskArgument.getKey() + "=" + taskArgument.getValue());
                }
            }
        } catch (FileNotFoundException e) {
            // Only a failure to open the file gets here, because PrintWriter does not throw on
            // write errors.
            throw new TaskExecutionException(e);
        }
    }
}
