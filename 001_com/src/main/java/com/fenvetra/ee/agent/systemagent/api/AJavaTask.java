package com.fenvetra.ee.agent.systemagent.api;

import com.fenvetra.ee.util.loader.FileSystemClassLoader;

/**
 * Base class of Java tasks loaded from a monitor or task directory. The runner of a monitor task
 * sets the task's directory and an output consumer; lines printed through println go to that
 * consumer, or to the console when there is none.
 */
public abstract class AJavaTask implements ITask {

    private volatile FileSystemClassLoader loader;
    private volatile IStreamConsumer outputConsumer;
    private volatile String workingDirectory;

    public void setLoader(FileSystemClassLoader loader) {
        this.loader = loader;
    }

    public FileSystemClassLoader getLoader() {
        return loader;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setOutputConsumer(IStreamConsumer outputConsumer) {
        this.outputConsumer = outputConsumer;
    }

    public void println(String message) {
        IStreamConsumer consumer = outputConsumer;
        if (consumer != null && consumer.isActive()) {
            consumer.consumeLine(message);
        } else {
            System.out.println(message);
        }
    }

    public void printlnErr(String message) {
        System.err.println(message);
    }

    @Override
    public void stop() {
    }
}
