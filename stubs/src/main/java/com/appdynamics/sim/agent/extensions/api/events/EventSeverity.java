// Stand-in for the maker's extension API library, which cannot be had: severity of an event an extension reports.
package com.appdynamics.sim.agent.extensions.api.events;

public enum EventSeverity {
    INFO,
    WARN,
    ERROR
}
