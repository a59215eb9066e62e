/*
 * Takes a class name and a method name from the task's argument map, turns the optional comma list
 * into a String[], and calls that public static method by reflection on the calling thread,
 * returning only after it does. The class comes from the task's loader when getLoader gives one,
 * or else from the loader of this class. Missing names, a non-static method, lookup failures and
 * any exception the method throws all become TaskExecutionException; on success the output names
 * only what was launched.
 */
package com.fenvetra.ee.agent.systemagent.task.util;

import com.fenvetra.ee.agent.systemagent.api.AJavaTask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.TaskOutput;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a static method of a class inside the agent's JVM, on the calling thread. The arguments
 * name the class ("className"), the method ("methodName", taking a String[]) and the method's
 * arguments ("csvMethodArgs", comma-separated, optional). The class is loaded through the task's
 * class loader.
 */
public class InProcessLauncherTask extends AJavaTask {

    private static final Logger logger = LogManager.getLogger(InProcessLauncherTask.class.getName());

    static final String CLASS_NAME = "className";
    static final String METHOD_NAME = "methodName";
    static final String CSV_METHOD_ARGS = "csvMethodArgs";

    @Override
    public TaskOutput execute(Map<String, String> taskArguments, TaskExecutionContext taskContext) throws TaskExecutionException {
        String className = taskArguments.get(CLASS_NAME);
        String methodName = taskArguments.get(METHOD_NAME);
        if (className == null || methodName == null) {
            throw new TaskExecutionException("The arguments [" + CLASS_NAME + "] and [" + METHOD_NAME + "] are required");
        }
        String csvMethodArgs = taskArguments.get(CSV_METHOD_ARGS);
        // Null or empty gives an empty array, so the method still receives a non-null argument;
        // split neither trims nor keeps trailing empty fields, so "a, b,,c," gives "a", " b", ""
        // and "c".
        String[] methodArgs = csvMethodArgs == null || csvMethodArgs.isEmpty() ? new String[0] : csvMethodArgs.split(",");

        ClassLoader loader = getLoader() != null ? getLoader() : getClass().getClassLoader();
        try {
            // Passing true to forName runs the class's static initializers before the lookup;
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly String[].
            Method method = Class.forName(className, true, loader).getMethod(methodName, String[].class);
            if (!Modifier.isStatic(method.getModifiers())) {
                throw new TaskExecutionException("Method [" + methodName + "] of [" + className + "] is not static");
            }
            logger.info("Launching [" + className + "." + methodName + "] in process");
            // The cast to Object makes the array the one String[] argument instead of spreading it
            // over invoke's varargs as separate arguments.
            method.invoke(null, (Object) methodArgs);
        } catch (InvocationTargetException e) {
            // Hands on the launched method's own exception rather than the reflection wrapper;
            // this catch must stay before the next one because InvocationTargetException is a
            // ReflectiveOperationException.
            throw new TaskExecutionException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new TaskExecutionException(e);
        }
        return new TaskOutput("Launched [" + className + "." + methodName + "]");
    }
}
