/*
 * Walks parsed Prometheus families and fills GpuDcgmMetricData with per-GPU values taken from
 * counter and gauge samples only; the other callbacks do nothing. Each sample is filed under a key
 * built from its "gpu" label, and the matching DcgmExporterMetricNames constant updates that GPU's
 * record. The gpus map in metricData is shared state across every callback in a walk, so entries
 * made by early samples collect later ones. Per-sample failures are logged and swallowed, so one
 * bad sample never stops the walk.
 */
package com.appdynamics.agent.sim.prometheus.walkers;

import com.appdynamics.agent.sim.gpu.dcgm.DcgmExporterMetricNames;
import com.appdynamics.agent.sim.gpu.dcgm.GpuDcgmMetricData;
import com.appdynamics.agent.sim.prometheus.types.Counter;
import com.appdynamics.agent.sim.prometheus.types.CustomMetricFamily;
import com.appdynamics.agent.sim.prometheus.types.Gauge;
import com.appdynamics.agent.sim.prometheus.types.Histogram;
import com.appdynamics.agent.sim.prometheus.types.Summary;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DcgmExporterMetricsWalker
	implements IPrometheusMetricsWalker<GpuDcgmMetricData> {

	@Override
	public void walkStart() {
		// Nothing to do
	}

	@Override
	public void walkFinish(int familiesProcessed, int metricsProcessed) {
		// Nothing to do
	}

	@Override
	public void walkMetricFamily(CustomMetricFamily metricFamily, int index,
                                     GpuDcgmMetricData metricData) {
		// Nothing to do
	}

	@Override
	public void walkCounterMetric(CustomMetricFamily metricFamily,
                                      Counter counter,
                                      int index,
                                      GpuDcgmMetricData metricData) {

		try {
			Map<String, String> metricLabels = counter.getLabels();
			// Label "0" gives key "gpu0"; a sample without a gpu label, or with a null value,
			// lands under "gpunull".
			String gpuId = "gpu" + metricLabels.get("gpu");
			if (!metricData.getGpus().containsKey(gpuId)) {
				// The entry must exist before the update below, which fetches it with get.
				metricData.getGpus().put(gpuId, GpuDcgmMetricData.GpuData.builder().build());
			}
			// valueOf needs an exact constant name; any other name throws
			// IllegalArgumentException, which is caught below.
			String metricName = counter.getName();
			// Collect gauge and counter metrics
			DcgmExporterMetricNames.valueOf(metricName).update(metricData.getGpus().get(gpuId),
					counter.getValue());
			// Replaced on each sample, so a GPU keeps the labels of its most recently processed
			// metric.
			metricData.getGpus().get(gpuId).setGpuLabels(metricLabels);
			log.trace("DCGM Exporter Metric '{}' processes with value {}", metricName,
					counter.getValue());
		} catch (Exception ex) {
			// Catches failures such as an unknown metric name or null labels, and logs them only
			// at debug.
			log.debug("Error processing GPU metric {}; Exception: {}", counter.getName(), ex.toString());
		}
	}

	@Override
	public void walkGaugeMetric(CustomMetricFamily metricFamily,
		Gauge gauge, int index, GpuDcgmMetricData metricData) {

		// Same steps as the counter case, with the gauge value.
		try {
			Map<String, String> metricLabels = gauge.getLabels();
			String gpuId = "gpu" + metricLabels.get("gpu");
			if (!metricData.getGpus().containsKey(gpuId)) {
				metricData.getGpus().put(gpuId, GpuDcgmMetricData.GpuData.builder().build());
			}
			String metricName = gauge.getName();
			// Collect gauge and counter metrics
			DcgmExporterMetricNames.valueOf(metricName).update(metricData.getGpus().get(gpuId),
					gauge.getValue());
			metricData.getGpus().get(gpuId).setGpuLabels(metricLabels);
			log.trace("DCGM Exporter Metric '{}' processes with value {}", metricName,
					gauge.getValue());
		} catch (Exception ex) {
			log.debug("Error processing GPU metric {}; Exception: {}", gauge.getName(), ex.toString());
		}
	}

	@Override
	public void walkSummaryMetric(CustomMetricFamily metricFamily,
		Summary summary, int index, GpuDcgmMetricData metricData) {
		// Nothing to do
	}

	@Override
	public void walkHistogramMetric(CustomMetricFamily metricFamily,
		Histogram histogram, int index, GpuDcgmMetricData metricData) {
		// Nothing to do
	}

	@Override
	public boolean isMetricIncluded(String metricName) {
		// Lets the name enum decide which families are walked at all.
		return DcgmExporterMetricNames.isMetricIncluded(metricName);
	}
}
