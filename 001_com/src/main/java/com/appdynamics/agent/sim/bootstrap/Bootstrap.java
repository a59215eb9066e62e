/*
 * Entry point for the machine agent. It prints the Java and agent versions and refuses to start on
 * a Java older than 1.8. Otherwise it builds Main and hands control to its startSafe method,
 * exiting with -1 on any failure.
 */
package com.appdynamics.agent.sim.bootstrap;

import com.appdynamics.agent.sim.Main;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bootstrap class to start the machine agent.
 */
public class Bootstrap {
    public static boolean checkJVMCompatibility() {
        String version = System.getProperty("java.version");
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Plain lexicographic string compare: "1.7.0_80" sorts before "1.8" and is rejected, while
        // "11.0.2" passes because '1' sorts after '.'.
        if (version.compareTo("1.8") < 0) {
            System.err.println(
                    " " + sdf.format(now)
                            + " Agent only supports Java 1.8 and higher. Provided: "
                            + version + ".\n" +
                            "Please update Java or download and use a version bundled with the JRE to start machine agent.");
            return false;
        } else {
            System.out.println(" " + sdf.format(now) + " Using Java Version [" + version + "] for Agent");
        }

        // Read from the jar manifest's Implementation-Version, so it may print null when run
        // outside a packaged jar.
        String agentVersion = Bootstrap.class.getPackage().getImplementationVersion();

        System.out.println(" " + sdf.format(now) + " Using Agent Version [" + agentVersion + "]");
        return true;
    }

    public static void main(String[] args) {
        if (!checkJVMCompatibility()) {
            System.exit(-1);
        }
        // Kept outside the try so the catch can tell a constructor failure (main still null) from
        // a startSafe failure.
        Main main = null;
        try {
            main = new Main();
            main.startSafe();
        } catch (Throwable t) {
            // startSafe reports its own failures; only a failure to create Main is printed here.
            if (main == null) {
                t.printStackTrace();
            }
            System.exit(-1);
        }
    }
}
