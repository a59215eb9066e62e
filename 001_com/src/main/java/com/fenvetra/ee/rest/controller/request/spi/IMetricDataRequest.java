/*
 * Contract for reporting one timeslice of metrics: set node and timestamp, add values by metric
 * id, then send.
 */
package com.fenvetra.ee.rest.controller.request.spi;

import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.util.spi.IHttpExecutionResponse;

/**
 * Sends one timeslice's values of registered metrics.
 */
public interface IMetricDataRequest {

    void setComponentNodeId(String componentNodeId);

    void setTimestamp(long timestamp);

    void addMetricValue(long metricId, RawMetricValue value);

    IHttpExecutionResponse sendRequest();
}
