/*
 * Parses a monitor.xml file once, in the constructor, into managed or unmanaged monitor metadata,
 * failing with InvalidMonitorConfigException on the first problem found. The constructor reads the
 * top-level fields and dispatches on the type. readTask builds each task, relying on readExecTask
 * and fileForThisOs for executables, while the run-task extras come from readExecutionStyle,
 * readExecutionFrequency and readTaskArguments. Every lookup goes through the children, child,
 * text and requiredText helpers, which look only at direct child elements. The result sits in a
 * final field read through getMonitorMetaData.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.InvalidMonitorConfigException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ExecutionStyle;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorTaskMetaData;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.ExecTaskType;
import com.fenvetra.ee.task.JavaTaskMetaData;
import com.fenvetra.ee.task.TaskMetaData;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a monitor's monitor.xml:
 * <pre>
 * &lt;monitor&gt;
 *   &lt;name&gt;DiskMonitor&lt;/name&gt;
 *   &lt;type&gt;managed&lt;/type&gt;                      (or unmanaged)
 *   &lt;enabled&gt;true&lt;/enabled&gt;                    (optional, default true)
 *   &lt;monitor-init-task&gt;TASK&lt;/monitor-init-task&gt;  (optional for managed, required for unmanaged)
 *   &lt;monitor-run-task&gt;                           (managed only)
 *     &lt;execution-style&gt;periodic&lt;/execution-style&gt;  (periodic, scheduled or continuous)
 *     &lt;execution-frequency-in-seconds&gt;60&lt;/execution-frequency-in-seconds&gt;
 *     TASK
 *   &lt;/monitor-run-task&gt;
 * &lt;/monitor&gt;
 * </pre>
 * where TASK is a name, an optional description, a type (executable or java), optional
 * task-arguments (argument elements with name and default-value attributes) and either
 * <pre>
 * &lt;executable-task&gt;
 *   &lt;type&gt;file&lt;/type&gt;                   (or command)
 *   &lt;file os-type="linux"&gt;run.sh&lt;/file&gt;   (one per os-type; without os-type for every OS)
 *   &lt;command&gt;...&lt;/command&gt;  &lt;method&gt;...&lt;/method&gt;  &lt;args-pattern&gt;...&lt;/args-pattern&gt;
 *   &lt;working-dir&gt;...&lt;/working-dir&gt;  &lt;wait-for-process-exit&gt;false&lt;/wait-for-process-exit&gt;
 * &lt;/executable-task&gt;
 * </pre>
 * or
 * <pre>
 * &lt;java-task&gt;
 *   &lt;classpath&gt;monitor.jar&lt;/classpath&gt;  &lt;impl-class&gt;com.example.Monitor&lt;/impl-class&gt;
 *   &lt;load-jars-in-classpath-dirs&gt;false&lt;/load-jars-in-classpath-dirs&gt;
 * &lt;/java-task&gt;
 * </pre>
 * Task directories are the monitor's directory.
 */
public class MonitorConfigReader {

    /**
     * Assigned once in the constructor; every branch that does not assign it throws instead.
     */
    private final MonitorMetaData monitorMetaData;

    public MonitorConfigReader(String monitorXmlPath, String monitorDirPath) throws InvalidMonitorConfigException {
        Element root;
        try {
            // Any exception from creating the parser or from reading or parsing the file is
            // wrapped in InvalidMonitorConfigException, keeping the original as the cause.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(monitorXmlPath)).getDocumentElement();
        } catch (Exception e) {
            throw new InvalidMonitorConfigException("Could not read [" + monitorXmlPath + "]: " + e.getMessage(), e);
        }
        String name = requiredText(root, "name", monitorXmlPath);
        // Only the text "false", in any letter case, disables the monitor. A missing or empty
        // value, or another value such as "no", leaves it enabled.
        boolean enabled = !"false".equalsIgnoreCase(text(root, "enabled"));
        String type = requiredText(root, "type", monitorXmlPath);
        // Read before the type check because both branches use it: it is required for unmanaged
        // monitors and optional for managed ones.
        Element initTask = child(root, "monitor-init-task");

        // The type is compared to the enum constant names ignoring case, so "Managed" and
        // "MANAGED" both match.
        if (MonitorType.UNMANAGED.name().equalsIgnoreCase(type)) {
            if (initTask == null) {
                throw new InvalidMonitorConfigException("Unmanaged monitor [" + name + "] has no monitor-init-task");
            }
            monitorMetaData = new UnmanagedMonitorMetaData(name, enabled, readTask(initTask, monitorDirPath, monitorXmlPath));
        } else if (MonitorType.MANAGED.name().equalsIgnoreCase(type)) {
            Element runTask = child(root, "monitor-run-task");
            if (runTask == null) {
                throw new InvalidMonitorConfigException("Managed monitor [" + name + "] has no monitor-run-task");
            }
            // The same monitor-run-task element feeds readTask and the execution style, frequency
            // and task-argument readers. Task arguments are read from the run task only.
            monitorMetaData = new ManagedMonitorMetaData(name, enabled,
                    initTask == null ? null : readTask(initTask, monitorDirPath, monitorXmlPath),
                    new ManagedMonitorTaskMetaData(readTask(runTask, monitorDirPath, monitorXmlPath), readExecutionStyle(runTask),
                            readExecutionFrequency(runTask), readTaskArguments(runTask)));
        } else {
            // A missing type has already failed in requiredText, so this branch covers only
            // unknown values.
            throw new InvalidMonitorConfigException("Invalid monitor type [" + type + "] in [" + monitorXmlPath + "]");
        }
    }

    /**
     * A ManagedMonitorMetaData or an UnmanagedMonitorMetaData, as the monitor's type says.
     */
    public MonitorMetaData getMonitorMetaData() {
        return monitorMetaData;
    }

    /**
     * Builds the type-specific metadata first, then sets the name, description and directory
     * shared by both kinds. Because the name is checked last, a task missing both its body and its
     * name reports the body error first.
     */
    private static TaskMetaData readTask(Element taskElement, String monitorDirPath, String monitorXmlPath) throws InvalidMonitorConfigException {
        String taskType = requiredText(taskElement, "type", monitorXmlPath);
        TaskMetaData taskMetaData;
        if ("executable".equalsIgnoreCase(taskType)) {
            taskMetaData = readExecTask(requiredChild(taskElement, "executable-task", monitorXmlPath), monitorXmlPath);
        } else if ("java".equalsIgnoreCase(taskType)) {
            Element javaTask = requiredChild(taskElement, "java-task", monitorXmlPath);
            JavaTaskMetaData javaTaskMetaData = new JavaTaskMetaData();
            // The classpath is optional and stays null when missing or empty, while impl-class is
            // required.
            javaTaskMetaData.setClasspath(text(javaTask, "classpath"));
            javaTaskMetaData.setImplementationClassName(requiredText(javaTask, "impl-class", monitorXmlPath));
            // parseBoolean of null is false, so a missing load-jars-in-classpath-dirs means false.
            javaTaskMetaData.setLoadJarsInClassPathDirs(Boolean.parseBoolean(text(javaTask, "load-jars-in-classpath-dirs")));
            taskMetaData = javaTaskMetaData;
        } else {
            throw new InvalidMonitorConfigException("Invalid task type [" + taskType + "] in [" + monitorXmlPath + "]");
        }
        taskMetaData.setName(requiredText(taskElement, "name", monitorXmlPath));
        taskMetaData.setDescription(text(taskElement, "description"));
        // Every task gets the monitor's own directory, not a directory of its own.
        taskMetaData.setTaskDir(monitorDirPath);
        return taskMetaData;
    }

    private static ExecTaskMetaData readExecTask(Element execTask, String monitorXmlPath) throws InvalidMonitorConfigException {
        ExecTaskMetaData execTaskMetaData = new ExecTaskMetaData();
        String execType = requiredText(execTask, "type", monitorXmlPath);
        // A file task needs a file entry for this OS or one without an os-type; a command task
        // needs command text.
        if ("file".equalsIgnoreCase(execType)) {
            execTaskMetaData.setExecTaskType(ExecTaskType.FILE);
            execTaskMetaData.setFilePath(fileForThisOs(execTask, monitorXmlPath));
        } else if ("command".equalsIgnoreCase(execType)) {
            execTaskMetaData.setExecTaskType(ExecTaskType.COMMAND);
            execTaskMetaData.setCommandName(requiredText(execTask, "command", monitorXmlPath));
        } else {
            throw new InvalidMonitorConfigException("Invalid executable task type [" + execType + "] in [" + monitorXmlPath + "]");
        }
        // Method, args pattern and working dir stay null when missing, and wait-for-process-exit
        // falls back to false the same way.
        execTaskMetaData.setMethodName(text(execTask, "method"));
        execTaskMetaData.setArgsPattern(text(execTask, "args-pattern"));
        execTaskMetaData.setWorkingDir(text(execTask, "working-dir"));
        execTaskMetaData.setWaitForProcessExit(Boolean.parseBoolean(text(execTask, "wait-for-process-exit")));
        return execTaskMetaData;
    }

    /**
     * "windows" also matches os.name "Windows 10" and "solaris" matches "SunOS".
     */
    private static String fileForThisOs(Element execTask, String monitorXmlPath) throws InvalidMonitorConfigException {
        // Lower-cased once so that matching against the lower-cased os-type ignores case; the
        // value is empty when os.name is not set.
        String osName = System.getProperty("os.name", "").toLowerCase();
        String anyOsFile = null;
        for (Element file : children(execTask, "file")) {
            // The DOM API returns an empty string for a missing os-type attribute, so such a file
            // becomes the any-OS fallback.
            String osType = file.getAttribute("os-type").trim().toLowerCase();
            if (osType.isEmpty()) {
                // If several files lack an os-type, the last one wins, and it is used only when no
                // OS-specific entry matches.
                anyOsFile = file.getTextContent().trim();
            } else if (osName.contains(osType) || ("windows".equals(osType) && osName.startsWith("win"))
                    || ("solaris".equals(osType) && osName.contains("sunos"))) {
                // Example: os.name "Mac OS X" becomes "mac os x", so the os-type "mac" matches by
                // substring. The first matching file in document order is returned at once.
                return file.getTextContent().trim();
            }
        }
        if (anyOsFile == null) {
            // Thrown when no entry matches and none lacks an os-type, including when there are no
            // file elements at all.
            throw new InvalidMonitorConfigException("No file for operating system [" + osName + "] in [" + monitorXmlPath + "]");
        }
        return anyOsFile;
    }

    private static ExecutionStyle readExecutionStyle(Element runTask) throws InvalidMonitorConfigException {
        String style = text(runTask, "execution-style");
        // A missing or empty execution-style means CONTINUOUS.
        if (style == null) {
            return ExecutionStyle.CONTINUOUS;
        }
        try {
            // Upper-cased with an English locale, so lower-case text maps onto the constant names
            // whatever the default locale is; an unknown name throws.
            return ExecutionStyle.valueOf(StringOperations.toUppercaseEnglishLocale(style));
        } catch (IllegalArgumentException e) {
            throw new InvalidMonitorConfigException("Invalid execution style [" + style + "]", e);
        }
    }

    private static int readExecutionFrequency(Element runTask) throws InvalidMonitorConfigException {
        String frequency = text(runTask, "execution-frequency-in-seconds");
        if (frequency == null) {
            // -1 marks a missing or empty frequency. Text such as "60" parses to 60, while "60.5"
            // or "1m" throws.
            return -1;
        }
        try {
            return Integer.parseInt(frequency);
        } catch (NumberFormatException e) {
            throw new InvalidMonitorConfigException("Invalid execution frequency [" + frequency + "]", e);
        }
    }

    private static Map<String, String> readTaskArguments(Element taskElement) {
        Map<String, String> arguments = new LinkedHashMap<String, String>();
        Element taskArguments = child(taskElement, "task-arguments");
        if (taskArguments != null) {
            for (Element argument : children(taskArguments, "argument")) {
                // The LinkedHashMap keeps document order, and a repeated name keeps the later
                // default-value. If task-arguments is absent, the result is an empty map, not
                // null.
                arguments.put(argument.getAttribute("name"), argument.getAttribute("default-value"));
            }
        }
        return arguments;
    }

    private static List<Element> children(Element parent, String tagName) {
        List<Element> elements = new ArrayList<Element>();
        // Walks only direct children, so deeper elements are never found. Matching compares the
        // node name exactly, with case, including any prefix.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tagName.equals(node.getNodeName())) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static Element child(Element parent, String tagName) {
        List<Element> elements = children(parent, tagName);
        // The first of several same-named children wins; the later ones are ignored.
        return elements.isEmpty() ? null : elements.get(0);
    }

    private static Element requiredChild(Element parent, String tagName, String monitorXmlPath) throws InvalidMonitorConfigException {
        Element element = child(parent, tagName);
        if (element == null) {
            throw new InvalidMonitorConfigException("Missing [" + tagName + "] under [" + parent.getNodeName() + "] in [" + monitorXmlPath + "]");
        }
        return element;
    }

    /**
     * The trimmed text of the first child of that name, null when there is none or it is empty.
     */
    private static String text(Element parent, String tagName) {
        Element element = child(parent, tagName);
        // Whitespace-only text counts as missing, so required fields fail on it too.
        // getTextContent also includes the text of nested elements.
        if (element == null || element.getTextContent().trim().isEmpty()) {
            return null;
        }
        return element.getTextContent().trim();
    }

    private static String requiredText(Element parent, String tagName, String monitorXmlPath) throws InvalidMonitorConfigException {
        String text = text(parent, tagName);
        // Uses the same message as requiredChild, so a missing element and empty text are reported
        // alike.
        if (text == null) {
            throw new InvalidMonitorConfigException("Missing [" + tagName + "] under [" + parent.getNodeName() + "] in [" + monitorXmlPath + "]");
        }
        return text;
    }
}
