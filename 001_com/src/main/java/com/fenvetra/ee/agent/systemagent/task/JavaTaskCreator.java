/*
 * Builds a task object from its metadata. It creates a new FileSystemClassLoader under the
 * extension class loader's parent and adds the task's classpath entries, resolved against the task
 * directory. It then loads the implementation class through that loader and instantiates it with
 * its no-argument constructor. The same loader is kept in a field and handed to the task, so the
 * task and the caller share it. Each failure along the way is logged and rethrown as
 * TaskInstantiationException carrying the task name.
 */
package com.fenvetra.ee.agent.systemagent.task;

import com.fenvetra.ee.agent.systemagent.api.AJavaTask;
import com.fenvetra.ee.agent.systemagent.api.ISelfManagedTask;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.agent.systemagent.task.classloading.CompatibilityClassLoaderModule;
import com.fenvetra.ee.agent.systemagent.task.sigar.SigarDelegate;
import com.fenvetra.ee.task.JavaTaskMetaData;
import com.fenvetra.ee.util.loader.FileSystemClassLoader;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JavaTaskCreator {

    private final JavaTaskMetaData taskMetaData;
    private static Logger logger = LogManager.getLogger(JavaTaskCreator.class
            .getName());
   /**
    * Replaced on each createJavaTask call and null until the first call, so getLoader returns the
    * loader of the most recent task built by this instance.
    */
   private FileSystemClassLoader loader;
    
   
    public JavaTaskCreator(JavaTaskMetaData taskMetaData) {
        this.taskMetaData = taskMetaData;
    }

    /**
     * @return the loader
     */
    public FileSystemClassLoader getLoader() {
        return loader;
    }

    private ClassLoader getExtensionsParentClassLoader() {
        return CompatibilityClassLoaderModule.getExtensionClassLoaderParent();
    }

    public ITask createJavaTask() throws TaskInstantiationException {
        String taskClassPath = taskMetaData.getClasspath();
        String taskWorkingDir = taskMetaData.getTaskDir();
        String javaMainClass = taskMetaData.getImplementationClassName();

        logger.debug("Java Task Data Read ClassPath [" + taskClassPath
                + "] Working Dir [" + taskWorkingDir + "] Main Class ["
                + javaMainClass + "]");

        // A new loader is built on every call, and the previous one is simply dropped from the
        // field.
        loader = new FileSystemClassLoader(getExtensionsParentClassLoader(),
                new Log4JLogger(logger), false);
        loader.setIgnoreSecurityExceptionOnDefinePackage(true);
        try {
            // With no classpath nothing is added to the loader, so the lookup below depends only
            // on what the loader can already reach.
            if(taskClassPath != null){
            loader.parseAndAddClassPath(taskClassPath,
                    taskMetaData.isLoadJarsInClassPathDirs(), taskWorkingDir,
                    true);
            } else {
                logger.info("Task classpath not specified,System classpath will be used.");
            }
        } catch (IOException e) {
            logger.error("Error setting up classpath for Java task ["
                    + taskMetaData.getName() + "]", e);
            throw new TaskInstantiationException(
                    "Could not add classpath entries for task ["
                            + taskMetaData.getName() + "]");
        }

        try {
            // The reserved name internal.hardware.monitor is swapped for the built-in
            // SigarDelegate class. A null implementation class name throws NullPointerException
            // here, and the final Throwable handler turns it into TaskInstantiationException.
            if(javaMainClass.equals("internal.hardware.monitor")){
                javaMainClass = SigarDelegate.class.getName();
            }
            Class<?> taskMainClass = loader.loadClass(javaMainClass);
            // Instantiation needs a public no-argument constructor. A class that is not an ITask
            // fails on the cast and reaches the ClassCastException handler with its more specific
            // message.
            ITask task = (ITask)taskMainClass.newInstance();
            // AJavaTask is tested first, so a class that is both an AJavaTask and an
            // ISelfManagedTask only gets setLoader. Other ITask types receive no loader.
            if(task instanceof AJavaTask){
                ((AJavaTask)task).setLoader(loader);
            } else if(task instanceof ISelfManagedTask) {
                ((ISelfManagedTask)task).setClassLoader(loader);
            }
            return task;
        } catch (ClassNotFoundException e) {
            logger.error("Error loading Main class for Java task ["
                    + taskMetaData.getName() + "]", e);
            throw new TaskInstantiationException(
                    "Could not load task main class["
                            + javaMainClass + "] for task ["
                            + taskMetaData.getName() + "]");
        } catch (ClassCastException e) {
            logger.error("Java Task Main class for Java task ["
                    + taskMetaData.getName()
                    + "] does not implement the ITask interface", e);
            throw new TaskInstantiationException("Java Task Main class for Java task ["
                    + taskMetaData.getName()
                    + "] does not implement the ITask interface");
        } catch  (Throwable e) {
            // Catches everything else, such as exceptions from the constructor, class
            // initialisation errors and the null-name case above.
            logger.error("Could not load/instantiate the Java Task Main class for Java task ["
                            + taskMetaData.getName() + "]", e);
            throw new TaskInstantiationException("Could not load/instantiate task main class["
                            + javaMainClass + "] for task ["
                            + taskMetaData.getName() + "]");
        }
    }

}
