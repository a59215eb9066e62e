/*
 * Boot logger that prints warnings to standard output, not standard error.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

public class SysOutAgentBootLogger implements IAgentBootLogger {

    @Override
    public void warn(String message) {
        System.out.println(message);
    }
}
