package com.fenvetra.ee.rest.controller.request.spi;

import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

import java.util.Map;

/**
 * Asks the controller for the ids of new metrics. The controller's answer is read into the same
 * type and gives the ids.
 */
public interface IMetricRegistrationRequest {

    void setComponentNodeId(String componentNodeId);

    void addMetric(RawMetricIdentifier metric);

    IHttpExecutionResponse sendRequest();

    /**
     * Metric name to the id the controller gave it; a refused metric is missing.
     */
    Map<String, String> getRegisteredMetrics();
}
