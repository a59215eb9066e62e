/*
 * Checks how TextPrometheusMetricDataParser groups lines of Prometheus text into typed metric
 * families and how it refuses malformed samples. The parse helper calls the parser until it
 * returns null, collecting one family per call. The first test feeds comments, HELP and TYPE
 * lines, escaped labels, an untyped sample, a summary and a histogram. The second test expects an
 * exception for each of three bad sample lines.
 */
package com.appdynamics.agent.sim.prometheus;

import com.appdynamics.agent.sim.prometheus.text.TextPrometheusMetricDataParser;
import com.appdynamics.agent.sim.prometheus.types.Counter;
import com.appdynamics.agent.sim.prometheus.types.CustomMetricFamily;
import com.appdynamics.agent.sim.prometheus.types.Gauge;
import com.appdynamics.agent.sim.prometheus.types.Histogram;
import com.appdynamics.agent.sim.prometheus.types.MetricType;
import com.appdynamics.agent.sim.prometheus.types.Summary;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TextPrometheusMetricDataParserTest {

    /**
     * Each parse call returns the next family, and null means the input is used up.
     */
    static List<CustomMetricFamily> parse(String text) throws IOException {
        TextPrometheusMetricDataParser parser = new TextPrometheusMetricDataParser(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        List<CustomMetricFamily> families = new ArrayList<>();
        for (CustomMetricFamily family = parser.parse(); family != null; family = parser.parse()) {
            families.add(family);
        }
        return families;
    }

    @Test
    void linesAreGroupedIntoTypedFamilies() throws IOException {
        // The plain comment and the empty line add no family, and the trailing number on the first
        // sample is a timestamp, not its value.
        List<CustomMetricFamily> families = parse("# a plain comment\n"
                + "# HELP http_requests_total Requests.\n# TYPE http_requests_total counter\n"
                + "http_requests_total{method=\"post\",path=\"/a \\\"b\\\"\\n\"} 1027 1395066363000\n"
                + "http_requests_total{method=\"get\"} 3\n\n"
                + "untyped_temp 21.5\n"
                + "# TYPE rpc_seconds summary\nrpc_seconds{quantile=\"0.5\"} 0.05\nrpc_seconds{quantile=\"0.9\"} 0.08\n"
                + "rpc_seconds_sum 17.5\nrpc_seconds_count 250\n"
                + "# TYPE size_bytes histogram\nsize_bytes_bucket{le=\"100\"} 3\nsize_bytes_bucket{le=\"+Inf\"} 5\n"
                + "size_bytes_sum 420\nsize_bytes_count 5\n");

        // Four families: the counter, the untyped sample, the summary and the histogram; the _sum,
        // _count and _bucket lines join their family.
        assertEquals(4, families.size());
        CustomMetricFamily requests = families.get(0);
        assertEquals("Requests.", requests.getHelp());
        assertEquals(MetricType.COUNTER, requests.getType());
        Counter post = (Counter) requests.getMetrics().get(0);
        // The label value's escapes, \" and \n, are decoded into a quote and a newline.
        assertEquals(Map.of("method", "post", "path", "/a \"b\"\n"), post.getLabels());
        assertEquals(1027, post.getValue());
        assertEquals(3, ((Counter) requests.getMetrics().get(1)).getValue());
        // A sample with no TYPE line is read as a gauge.
        assertEquals(MetricType.GAUGE, families.get(1).getType());
        assertEquals(21.5, ((Gauge) families.get(1).getMetrics().get(0)).getValue());
        Summary summary = (Summary) families.get(2).getMetrics().get(0);
        assertEquals(250, summary.getSampleCount());
        // Quantiles keep input order, so index 1 is the 0.9 quantile with 0.08.
        assertEquals(0.08, summary.getQuantiles().get(1).getValue());
        Histogram histogram = (Histogram) families.get(3).getMetrics().get(0);
        assertEquals(5, histogram.getSampleCount());
        // The "+Inf" bucket bound is read as positive infinity.
        assertEquals(Double.POSITIVE_INFINITY, histogram.getBuckets().get(1).getUpperBound());
    }

    @Test
    void badSampleLinesAreRefused() {
        // A sample with no value, an unclosed label set and a value that is not a number each
        // throw; the last one throws NumberFormatException.
        assertThrows(IllegalArgumentException.class, () -> parse("no_value\n"));
        assertThrows(IllegalArgumentException.class, () -> parse("open{gpu=\"0\" 1\n"));
        assertThrows(NumberFormatException.class, () -> parse("# TYPE g gauge\ng{gpu=\"0\"} hot\n"));
    }
}
