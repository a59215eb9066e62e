package com.fenvetra.ee.agent.systemagent.runbook.localscript;

/**
 * Constants of the run local script action.
 */
public interface RunLocalScriptActionConstants {
}
