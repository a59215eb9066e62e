// Stand-in for the maker's runbook library, which cannot be had: the property keys of a run local script operation.
package com.fenvetra.ee.agent.runbook;

/**
 * The properties the controller sends with a run local script operation.
 */
public enum RunLocalScriptConfig {
    SCRIPT_PATH("script-path", true),
    SCRIPT_ARGS("script-args", false),
    TIMEOUT_IN_MINUTES("timeout-in-minutes", false),
    LOG_PATHS_TO_CAPTURE("log-paths-to-capture", false);

    private final String key;
    private final boolean required;

    RunLocalScriptConfig(String key, boolean required) {
        this.key = key;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public boolean isRequired() {
        return required;
    }
}
