/*
 * Works out once, at class load, which Java release is running by reading the java.version
 * property, and answers release questions from that cached result. The parsed text is mapped to an
 * enum whose declared order lets the orHigher checks compare by position.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.SysOutAgentBootLogger;

public class JavaVersionUtil {
    /**
     * Must stay declared above version, because its initializer may call logger.warn and a later
     * declaration would still be null at that point.
     */
    private static final IAgentBootLogger logger = new SysOutAgentBootLogger();
    private static final JavaVersion version = getJavaVersion(System.getProperty("java.version"));
    private static final int FOUR = 4;
    /**
     * Constants are kept in ascending release order because the orHigher checks use compareTo,
     * which compares declaration order.
     */
    protected enum JavaVersion {
        JAVA_5,
        JAVA_6,
        JAVA_7,
        JAVA_8,
        JAVA_9,
        JAVA_10
    }

    protected static JavaVersion getJavaVersion(String version) {
        if (version != null) {
            // Keeps at most the first four characters. For example, 1.8.0_292 becomes 1.8. and
            // 11.0.2 becomes 11.0, which matches the 11. prefix and yields JAVA_10.
            if (version.length() >= FOUR) {
                version = version.substring(0, FOUR);
            }
            if (version.startsWith("1.5")) {
                return JavaVersion.JAVA_5;
            } else if (version.startsWith("1.6")) {
                return JavaVersion.JAVA_6;
            } else if (version.startsWith("1.7")) {
                return JavaVersion.JAVA_7;
            } else if (version.startsWith("1.8")) {
                return JavaVersion.JAVA_8;
            } else if (version.startsWith("9.") || version.startsWith("9-")) {
                return JavaVersion.JAVA_9;
            } else if (version.startsWith("10.") || version.startsWith("10-")) {
                return JavaVersion.JAVA_10;
            } else if (version.startsWith("11.") || version.startsWith("11-")) {
                return JavaVersion.JAVA_10;
            }
        }
        // Reached for null or for any unmatched prefix such as 17.0, which also yields JAVA_10.
        logger.warn("Warning: Java agent could not determine the version of java. Assuming 10.0");
        return JavaVersion.JAVA_10;
    }

    public static boolean isJava5() {
        return version == JavaVersion.JAVA_5;
    }

    public static boolean isJava7() {
        return version == JavaVersion.JAVA_7;
    }

    public static boolean isJava8() {
        return version == JavaVersion.JAVA_8;
    }

    public static boolean isJava6orHigher() {
        return version.compareTo(JavaVersion.JAVA_6) >= 0;
    }

    public static boolean isJava7orHigher() {
        return version.compareTo(JavaVersion.JAVA_7) >= 0;
    }

    public static boolean isJava8orHigher() {
        return version.compareTo(JavaVersion.JAVA_8) >= 0;
    }

    public static boolean isJava9orHigher() {
        return version.compareTo(JavaVersion.JAVA_9) >= 0;
    }
}
