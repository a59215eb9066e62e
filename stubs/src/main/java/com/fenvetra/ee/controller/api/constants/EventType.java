// Stand-in for the maker's controller API library, which cannot be had: the types of events an agent reports.
package com.fenvetra.ee.controller.api.constants;

public enum EventType {
    RUN_LOCAL_SCRIPT_ACTION_FAILED,
    RUN_LOCAL_SCRIPT_ACTION_END,
    MACHINE_AGENT_LOG,
    CUSTOM
}
