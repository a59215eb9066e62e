// Stand-in for the maker's utility library, which cannot be had: sets file permissions with the system's chmod.
package com.fenvetra.ee.util.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Chmod {

    private Chmod() {
    }

    /**
     * Runs "chmod [-R] &lt;octal&gt; &lt;file&gt;" and fails when chmod exits with a non-zero code.
     */
    public static void applyPermissions(File file, boolean recursive, String octalPermissions) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add("chmod");
        if (recursive) {
            command.add("-R");
        }
        command.add(octalPermissions);
        command.add(file.getAbsolutePath());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        int exitCode = process.waitFor();
        if (exitCode != 0) {
            throw new IOException("Command " + command + " exited with code " + exitCode);
        }
    }
}
