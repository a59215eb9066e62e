/*
 * Forwards every IMetricAggregator call to the aggregator that the factory holds for one fixed
 * metric identifier. The lookup runs again on every call, so the proxy keeps no metric state and
 * no reference to an aggregator, and each call reaches whatever the factory returns at that
 * moment. Lookup failures reach callers as unchecked exceptions. The static helper swaps a proxy
 * for its current underlying aggregator and passes any other aggregator through.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricListener;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class SystemMetricAggregatorProxy implements IMetricAggregator {
	/**
	 * Only a proxy is unwrapped, through a fresh factory lookup. A plain aggregator is returned as
	 * it is, and so is null, because instanceof is false for null.
	 */
	public static IMetricAggregator getAggregatorFromProxy(IMetricAggregator aggregator) {
		if (aggregator instanceof SystemMetricAggregatorProxy) {
			return ((SystemMetricAggregatorProxy) aggregator).fetchAggregator();
		} else {
			return aggregator;
		}
	}
	
	@NonNull
	private final AgentRawMetricIdentifier metricIdentifier;
	
	@NonNull
	private final SystemMetricAggregatorFactory aggregatorFactory;

	@Override
	public RawMetricValue aggregate() {
		return fetchAggregator().aggregate();
	}

	@Override
	public boolean isChanged() {
		return fetchAggregator().isChanged();
	}

	@Override
	public void report(long value, boolean backgroundOK) {
		fetchAggregator().report(value, backgroundOK);
	}

	@Override
	public void reportBypassBackgroundProcessing(long value) {
		fetchAggregator().reportBypassBackgroundProcessing(value);
	}

	@Override
	public long getLastAggregatedValue() {
		return fetchAggregator().getLastAggregatedValue();
	}

	@Override
	public void resetLastAggregateValue() {
		fetchAggregator().resetLastAggregateValue();
	}

	@Override
	public void flushMetricsForCurrentThread() {
		fetchAggregator().flushMetricsForCurrentThread();
	}

	@Override
	public void setMetricListener(IMetricListener metricListener) {
		fetchAggregator().setMetricListener(metricListener);
	}

	@Override
	public void report(long value) {
		fetchAggregator().report(value);
	}

	@Override
	public void report(long value, long count, long min, long max) {
		fetchAggregator().report(value, count, min, max);
	}

	@Override
	public MetricAggregatorType getType() {
		return fetchAggregator().getType();
	}

	/**
	 * Every delegating method starts here, so each call pays for one factory lookup keyed by
	 * metricIdentifier.
	 */
	private IMetricAggregator fetchAggregator() {
		try {
			return aggregatorFactory.safeGetAggregatorNoProxy(metricIdentifier);
		} catch (MetricReporterTypeMismatchException | MetricOverflowException e) {
			throw new RuntimeException("Unable to read cache: " + e.getMessage(), e);
		}
	}
}
