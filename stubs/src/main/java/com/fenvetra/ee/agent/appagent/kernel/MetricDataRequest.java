// Stand-in for the maker's agent kernel library, which cannot be had: sends one timeslice's metric values to the controller.
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.IMetricDataRequest;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Arguments: timestamp (start of the timeslice), component-node-id if any, and one metric-value
 * per metric (name attribute = metric id, the value in its XML form).
 */
class MetricDataRequest extends AControllerRequest implements IMetricDataRequest {

    static final String METRIC_DATA_SUFFIX = "metricdata";
    static final String COMPONENT_NODE_ID = "component-node-id";
    static final String TIMESTAMP = "timestamp";
    static final String METRIC_VALUE = "metric-value";

    MetricDataRequest(String controllerHost, int controllerPort, String machineId, ILogger logger) {
        super(controllerHost, controllerPort, machineId, logger);
        url += "/" + METRIC_DATA_SUFFIX;
    }

    @Override
    public void setComponentNodeId(String componentNodeId) {
        addArgumentWithNoAttributes(COMPONENT_NODE_ID, componentNodeId);
    }

    @Override
    public void setTimestamp(long timestamp) {
        addArgumentWithNoAttributes(TIMESTAMP, String.valueOf(timestamp));
    }

    @Override
    public void addMetricValue(long metricId, RawMetricValue value) {
        addObjectArgument(METRIC_VALUE, String.valueOf(metricId), value);
    }
}
