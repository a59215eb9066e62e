// Stand-in for the maker's agent kernel library, which cannot be had: asks the controller for the ids of new metrics.
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.IMetricRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The request lists one metric argument per metric (its XML form) and the component-node-id, if
 * any; the answer lists one registered-metric argument per metric given an id (name attribute =
 * metric name, text = id).
 */
class MetricRegistrationRequest extends AControllerRequest implements IMetricRegistrationRequest {

    static final String METRIC_REGISTRATION_SUFFIX = "metricregistration";
    static final String COMPONENT_NODE_ID = "component-node-id";
    static final String METRIC = "metric";
    static final String REGISTERED_METRIC = "registered-metric";

    MetricRegistrationRequest(String controllerHost, int controllerPort, String machineId, ILogger logger) {
        super(controllerHost, controllerPort, machineId, logger);
        url += "/" + METRIC_REGISTRATION_SUFFIX;
    }

    MetricRegistrationRequest(String responseBody, ILogger logger) throws ResponseReadException {
        super(responseBody, logger);
    }

    @Override
    public void setComponentNodeId(String componentNodeId) {
        addArgumentWithNoAttributes(COMPONENT_NODE_ID, componentNodeId);
    }

    @Override
    public void addMetric(RawMetricIdentifier metric) {
        addObjectArgument(METRIC, null, metric);
    }

    @Override
    public Map<String, String> getRegisteredMetrics() {
        Map<String, String> registeredMetrics = new LinkedHashMap<String, String>();
        for (Element argument : getArguments(REGISTERED_METRIC)) {
            registeredMetrics.put(argument.getAttribute(NAME), argument.getTextContent().trim());
        }
        return registeredMetrics;
    }
}
