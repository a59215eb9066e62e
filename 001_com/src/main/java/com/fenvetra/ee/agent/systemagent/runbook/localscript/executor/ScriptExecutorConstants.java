package com.fenvetra.ee.agent.systemagent.runbook.localscript.executor;

/**
 * Constants of the script executor.
 */
public interface ScriptExecutorConstants {
}
