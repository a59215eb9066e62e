/*
 * Publishes events that carry a summary and string properties: error and info variants with
 * optional severity, plus a general form taking an explicit event type.
 */
package com.appdynamics.agent.sdk;

import java.util.Map;

public interface IEventPublisher {

    void publishErrorEvent(String summary, Map<String, String> properties, boolean taggedAsExitPoint);

    void publishErrorEvent(String summary, Map<String, String> properties, String severity, boolean taggedAsExitPoint);

    void publishInfoEvent(String summary, Map<String, String> properties);

    void publishInfoEvent(String summary, Map<String, String> properties, String severity);

    void publishEvent(String eventType, String summary, String severity, Map<String, String> properties);

}
