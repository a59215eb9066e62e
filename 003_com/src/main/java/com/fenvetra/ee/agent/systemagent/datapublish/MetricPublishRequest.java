package com.fenvetra.ee.agent.systemagent.datapublish;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A batch of metrics POSTed to the metric upload listener as form parameters: the parameters
 * "name", "type" (a time rollup type) and "value" repeat once per metric, in the same order, as
 * for the single-metric GET.
 */
class MetricPublishRequest {

    private final Map<RawMetricIdentifier, Long> uploadedMetrics = new LinkedHashMap<RawMetricIdentifier, Long>();

    MetricPublishRequest(HttpServletRequest request) throws IOException {
        String[] names = request.getParameterValues("name");
        String[] types = request.getParameterValues("type");
        String[] values = request.getParameterValues("value");
        if (names == null || types == null || values == null || names.length != types.length || names.length != values.length) {
            throw new IOException("Each metric needs a name, a type and a value");
        }
        for (int i = 0; i < names.length; i++) {
            RawMetricIdentifier identifier = new RawMetricIdentifier();
            identifier.setName(names[i]);
            try {
                identifier.setTimeRollupType(MetricTimeRollupType.valueOf(StringOperations.toUppercaseEnglishLocale(types[i])));
                uploadedMetrics.put(identifier, Long.parseLong(values[i]));
            } catch (IllegalArgumentException e) {
                throw new IOException("Invalid metric [" + names[i] + "] type [" + types[i] + "] value [" + values[i] + "]", e);
            }
        }
    }

    Map<RawMetricIdentifier, Long> getUploadedMetrics() {
        return uploadedMetrics;
    }
}
