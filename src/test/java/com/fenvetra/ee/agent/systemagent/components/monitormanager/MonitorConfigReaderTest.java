/*
 * Writes monitor XML into a temporary monitor.xml and parses it with MonitorConfigReader, passing
 * the temp directory as its second argument, then checks the metadata classes that come back.
 * Managed monitors carry a run task and unmanaged ones an init task. The tests cover task
 * arguments, file selection, defaults for a missing execution style, and configs the reader
 * rejects with InvalidMonitorConfigException.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.InvalidMonitorConfigException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ExecutionStyle;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorTaskMetaData;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.ExecTaskType;
import com.fenvetra.ee.task.JavaTaskMetaData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonitorConfigReaderTest {

    @TempDir
    Path dir;

    private MonitorMetaData read(String xml) throws IOException, InvalidMonitorConfigException {
        // Each call overwrites the same monitor.xml, so one test can read several configs in turn.
        Path file = Files.writeString(dir.resolve("monitor.xml"), xml);
        return new MonitorConfigReader(file.toString(), dir.toString()).getMonitorMetaData();
    }

    @Test
    void managedMonitorWithItsRunTaskArgumentsAndTheFileOfThisOs() throws Exception {
        // The file entry tagged os-type windows is passed over here and the untagged run.sh is
        // chosen.
        ManagedMonitorMetaData monitor = (ManagedMonitorMetaData) read("<monitor><name>disk</name><type>managed</type>"
                + "<monitor-run-task><execution-style>periodic</execution-style>"
                + "<execution-frequency-in-seconds>30</execution-frequency-in-seconds>"
                + "<name>run</name><type>executable</type><task-arguments><argument name=\"dir\" default-value=\"/tmp\"/></task-arguments>"
                + "<executable-task><type>file</type><file os-type=\"windows\">run.bat</file><file>run.sh</file>"
                + "<args-pattern>$dir</args-pattern></executable-task></monitor-run-task></monitor>");
        ManagedMonitorTaskMetaData run = monitor.getRunMonitorMetaData();
        ExecTaskMetaData exec = (ExecTaskMetaData) run.getTaskMetaData();
        assertEquals("disk", monitor.getName());
        assertNull(monitor.getInitTaskMetaData());
        assertEquals(ExecutionStyle.PERIODIC, run.getExecutionStyle());
        assertEquals(30, run.getExecutionFrequency());
        // Task arguments map each name to its default-value attribute.
        assertEquals(Map.of("dir", "/tmp"), run.getTaskArguments());
        assertEquals(ExecTaskType.FILE, exec.getExecTaskType());
        assertEquals("run.sh", exec.getFilePath());
        // The args pattern is kept verbatim; $dir is not replaced by /tmp at read time.
        assertEquals("$dir", exec.getArgsPattern());
        // The task dir equals the directory the reader was given.
        assertEquals(dir.toString(), exec.getTaskDir());
    }

    @Test
    void unmanagedDisabledJavaMonitorWithoutStyleIsContinuousByDefault() throws Exception {
        UnmanagedMonitorMetaData unmanaged = (UnmanagedMonitorMetaData) read("<monitor><name>u</name><type>unmanaged</type>"
                + "<enabled>false</enabled><monitor-init-task><name>i</name><type>java</type>"
                + "<java-task><impl-class>a.B</impl-class></java-task></monitor-init-task></monitor>");
        assertFalse(unmanaged.isEnabled());
        assertEquals("a.B", ((JavaTaskMetaData) unmanaged.getInitTaskMetaData()).getImplementationClassName());

        ManagedMonitorMetaData managed = (ManagedMonitorMetaData) read("<monitor><name>m</name><type>managed</type>"
                + "<monitor-run-task><name>r</name><type>java</type><java-task><impl-class>a.B</impl-class></java-task>"
                + "</monitor-run-task></monitor>");
        // With no execution-style element, the run style defaults to CONTINUOUS and the frequency
        // to -1.
        assertEquals(ExecutionStyle.CONTINUOUS, managed.getRunMonitorMetaData().getExecutionStyle());
        assertEquals(-1, managed.getRunMonitorMetaData().getExecutionFrequency());
    }

    @Test
    void badConfigsAreRefused() {
        String task = "<name>r</name><type>executable</type><executable-task><type>command</type><command>ls</command></executable-task>";
        // Rejected in turn: managed without a run task, unmanaged without an init task, an unknown
        // monitor type, a missing name, an unknown execution style, a file whose only entry has
        // os-type aix, and truncated XML.
        for (String xml : new String[] {
                "<monitor><name>m</name><type>managed</type></monitor>",
                "<monitor><name>m</name><type>unmanaged</type></monitor>",
                "<monitor><name>m</name><type>other</type><monitor-run-task>" + task + "</monitor-run-task></monitor>",
                "<monitor><type>managed</type><monitor-run-task>" + task + "</monitor-run-task></monitor>",
                "<monitor><name>m</name><type>managed</type><monitor-run-task><execution-style>often</execution-style>" + task
                        + "</monitor-run-task></monitor>",
                "<monitor><name>m</name><type>managed</type><monitor-run-task>"
                        + "<name>r</name><type>executable</type><executable-task><type>file</type><file os-type=\"aix\">a</file>"
                        + "</executable-task></monitor-run-task></monitor>",
                "<monitor><name>m</name>"}) {
            // The XML is the assertion message, so a failure shows which case was accepted.
            assertThrows(InvalidMonitorConfigException.class, () -> read(xml), xml);
        }
    }
}
