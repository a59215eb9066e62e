// Stand-in for the maker's events library, which cannot be had: fixed event summaries the agent reports.
package com.fenvetra.ee.events;

import lombok.Getter;

@Getter
public enum EventMessage {
    MACHINE_AGENT_MOVE_NODE_SUCCEEDED("Machine agent moved to the new application, tier and node"),
    MACHINE_AGENT_RESET_SUCCEEDED("Machine agent re-registered after a reset");

    private final String message;

    EventMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
