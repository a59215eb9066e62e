/*
 * Runs exec tasks on a POSIX system: a script file located through a task argument, and a plain
 * command. It checks how arguments are ordered by the argument pattern or by the map. It also
 * checks that a non-zero exit fails the task while its output stays readable, and that a missing
 * script is refused when the task is built.
 */
package com.fenvetra.ee.agent.systemagent.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.ExecTaskType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

@DisabledOnOs(OS.WINDOWS)
class ExecTaskTest {

    @TempDir
    Path dir;

    /**
     * Every task is set to wait for its process to exit, which the tests rely on when they read
     * the output and exit code right after execute.
     */
    private ExecTaskMetaData task(ExecTaskType type) {
        ExecTaskMetaData meta = new ExecTaskMetaData();
        meta.setName("t");
        meta.setTaskDir(dir.toString());
        meta.setExecTaskType(type);
        meta.setWaitForProcessExit(true);
        return meta;
    }

    @Test
    void scriptFromAnArgumentWithCrlfLinesRunsWithItsArgumentsInPatternOrder() throws Exception {
        // The script is written with CRLF endings; the later read shows the task rewrites them to
        // LF and keeps the file's permissions.
        Path script = Files.writeString(dir.resolve("run.sh"), "#!/bin/sh\r\necho \"$#|$1|$2|$3|$4\"\r\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-x---"));
        ExecTaskMetaData meta = task(ExecTaskType.FILE);
        // $script names the argument that gives the file, run.sh.
        meta.setFilePath("$script");
        meta.setMethodName("m");
        // The output 4|m|2|1| shows the order: the method name first, then b and a as the pattern
        // orders them, then an empty argument for $missing. The argument unused is never passed.
        meta.setArgsPattern("$b $a $missing");
        Map<String, String> args = new LinkedHashMap<>(Map.of("script", "run.sh", "a", "1", "b", "2"));
        args.put("unused", "x");

        ExecTask exec = new ExecTask(meta, args);
        exec.execute(args, new TaskExecutionContext());

        assertEquals("4|m|2|1|", exec.getOutputReader().readLine());
        assertEquals("#!/bin/sh\necho \"$#|$1|$2|$3|$4\"\n", Files.readString(script));
        assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(script)));
    }

    @Test
    void commandWithoutPatternFailsOnNonZeroExitAndMissingScriptIsRefused() throws Exception {
        ExecTaskMetaData meta = task(ExecTaskType.COMMAND);
        // With no pattern, the argument values are passed in the map's insertion order, giving sh
        // -c 'echo out; exit 3'.
        meta.setCommandName("sh");
        Map<String, String> args = new LinkedHashMap<>();
        args.put("flag", "-c");
        args.put("code", "echo out; exit 3");
        ExecTask exec = new ExecTask(meta, args);
        TaskExecutionException e = assertThrows(TaskExecutionException.class, () -> exec.execute(args, new TaskExecutionContext()));
        // The exit code 3 follows the words error code directly in the message.
        assertTrue(e.getMessage().contains("error code3"), e.getMessage());
        assertEquals("out", exec.getOutputReader().readLine());

        ExecTaskMetaData missing = task(ExecTaskType.FILE);
        missing.setFilePath("absent.sh");
        // A file path that does not exist fails in the constructor, before any execution.
        assertThrows(TaskInstantiationException.class, () -> new ExecTask(missing, Map.of()));
    }
}
