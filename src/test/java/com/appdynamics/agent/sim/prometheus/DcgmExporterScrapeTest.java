/*
 * Scrapes a local HTTP exporter that serves a text fixture in Prometheus format, and checks that
 * the text processor and its walker fill GpuDcgmMetricData per GPU. The data object is filled
 * while the stream is walked, and the assertions read it afterwards. The template check shows how
 * a GPU id is placed into a metric path.
 */
package com.appdynamics.agent.sim.prometheus;

import com.appdynamics.agent.sim.gpu.GpuPerformanceMetricsTemplate;
import com.appdynamics.agent.sim.gpu.dcgm.GpuDcgmMetricData;
import com.appdynamics.agent.sim.prometheus.text.TextPrometheusMetricsProcessor;
import com.appdynamics.agent.sim.prometheus.walkers.DcgmExporterMetricsWalker;
import org.junit.jupiter.api.Test;
import standin.dcgm.DcgmExporterStandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DcgmExporterScrapeTest {

    @Test
    void exporterTextBecomesGpuMetricData() throws Exception {
        // Starts empty; the walker fills it while the processor reads the scrape.
        GpuDcgmMetricData data = new GpuDcgmMetricData();
        // Port 0 lets the exporter take any free port, and getUrl gives the address it ended up
        // on.
        try (DcgmExporterStandIn exporter = new DcgmExporterStandIn(Paths.get("stubs/standin/dcgm-metrics.txt"), 0);
             InputStream scrape = new URL(exporter.getUrl()).openStream()) {
            // The whole text is walked while the stream is open; try-with-resources then closes
            // the stream and the exporter.
            new TextPrometheusMetricsProcessor<>(scrape, new DcgmExporterMetricsWalker(), data).walk();
        }

        // GPUs are keyed by names that each start with gpu and end with their index.
        assertEquals(Set.of("gpu0", "gpu1"), data.getGpus().keySet());
        GpuDcgmMetricData.GpuData gpu0 = data.getGpus().get("gpu0");
        assertEquals(87, gpu0.getGpu().getUtilization());
        assertEquals(61, gpu0.getGpu().getTemperature());
        assertEquals(1590, gpu0.getClocks().getSm());
        assertEquals(52, gpu0.getPower().getDraw());
        assertEquals(10240, gpu0.getFramebuffer_memory().getUsed());
        assertEquals(70, gpu0.getPerformance().getTx_throughput());
        assertEquals(37, gpu0.getPerformance().getTensor_pipe_active_pct());
        assertEquals("Tesla T4", gpu0.getGpuLabels().get("modelName"));
        assertEquals(34, data.getGpus().get("gpu1").getGpu().getTemperature());
        // The template's placeholder takes the GPU key, giving the metric path for GPU
        // utilization.
        assertEquals("Hardware Resources|GPU|gpu0|GPU|Utilization (%)",
                GpuPerformanceMetricsTemplate.format(GpuPerformanceMetricsTemplate.GPU_UTILIZATION_PCT_TEMPLATE, "gpu0"));
    }
}
