// Stand-in for the maker's extension API library, which cannot be had: the service extensions report custom events through.
package com.appdynamics.sim.agent.extensions.api.events;

import java.util.Map;

public interface EventsService {
    void reportCustomEvent(EventSeverity severity, String type, String summaryMessage,
                           Map<String, Object> properties, Map<String, String> details);
}
