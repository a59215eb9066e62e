/*
 * Carries a task execution to an agent as named request arguments. The machine-id constructor
 * targets the fixed task execution URL, and the setters add the task name, the execution id,
 * string or file arguments and the output property names through the inherited argument helpers.
 * The constructor that takes an HTTP execution request parses it instead, copying every "argument"
 * element into the ordered argument map. The getters read single values back by tag.
 */
package com.fenvetra.ee.rest.agent.request;

import com.fenvetra.ee.rest.DownloadableFile;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class TaskExecuteRequest extends AAgentRequest {


    private static final String OUTPUT_PROPERTY_NAMES_TAG = "output-property-names";
    private static final String EXECUTE_TASK_URL = "/systemagent/controlchannel/taskexecution";
    private static final String TASK_NAME = "task-name";
    private static final String TASK_EXECUTION_ID = "task-execution-id";
    private static final String ARGUMENT = "argument";

    /**
     * Filled only by the parsing constructor. addStringTaskArgument and addFileTaskArgument write
     * request arguments, not this map.
     */
    private Map<String, String> taskArguments = new LinkedHashMap<String, String>();

    /**
     * On this side only the URL is set. Arguments are added through the setters before the request
     * is sent.
     */
    public TaskExecuteRequest(long machineId, ILogger logger) {
        super(machineId, logger);
        this.url = EXECUTE_TASK_URL;
    }

    public TaskExecuteRequest(HttpExecutionRequest request,
                              ILogger logger, String tasksRootDir, String controllerHost, int controllerPort) throws RequestReadException {
        super(request, logger);
        // Each element becomes one map entry keyed by its name attribute. If a name repeats, the
        // later text wins but keeps the first position, because re-putting a key in a
        // LinkedHashMap does not change its order.
        for (Element argument : getArguments(ARGUMENT)) {
            taskArguments.put(argument.getAttribute(NAME), argument.getTextContent());
        }
    }

    public void setTaskName(String taskName) {
        addArgumentWithNoAttributes(TASK_NAME, taskName);
    }

    public String getTaskName() {
        return getValueForArgument(TASK_NAME);
    }

    public void setTaskExecutionId(long taskExecutionId) {
        addArgumentWithNoAttributes(TASK_EXECUTION_ID, String.valueOf(taskExecutionId));
    }

    /**
     * Returns the string stored by setTaskExecutionId without parsing it back to a long.
     */
    public String getTaskExecutionId() {
        return getValueForArgument(TASK_EXECUTION_ID);
    }


    public Map<String, String> getTaskArguments() {
        return taskArguments;
    }

    public void addStringTaskArgument(String arg, String value) {
        addArgumentWithSingleNameValueAttributeOnly(ARGUMENT, arg, value);
    }


    public void addFileTaskArgument(String arg, DownloadableFile file) {
        addArgumentWithFileTypeSingleNameValueAttributeOnly(ARGUMENT, arg, file.getName(), file);
    }


    public void setOutputPropertyNames(Set<String> properties) {
        // A null or empty set adds no tag at all.
        if (properties == null || properties.isEmpty()) {
            return;
        }
        // ArrayEncoder packs the whole set into one string so that it fits in a single argument.
        // getOutputProperties reverses the encoding.
        String propertyNames = ArrayEncoder.safeStringArrayToString(properties);
        addArgumentWithNoAttributes(OUTPUT_PROPERTY_NAMES_TAG, propertyNames);
    }


    public Set<String> getOutputProperties() {
        String propertyNames = getValueForArgument(OUTPUT_PROPERTY_NAMES_TAG);

        // The decoded names are copied into a HashSet, so any order or duplicates in the encoded
        // list are dropped.
        return new HashSet<String>(Arrays.asList(ArrayEncoder.safeStringToStringArray(propertyNames)));
    }
}
