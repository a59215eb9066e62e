// Stand-in for the maker's controller API library, which cannot be had: the kind of agent talking to the controller.
package com.fenvetra.ee.controller.api.constants;

public enum AgentType {
    MACHINE_AGENT
}
