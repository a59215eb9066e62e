/*
 * Creates, for one network interface, four DiffReporter objects covering incoming and outgoing
 * kilobytes and packets. Each DiffReporter gets two observation aggregators from the supplied
 * metric factory, one named for the raw quantity and one for its per-second rate, all under the
 * "Network" group. Callers obtain the reporters through the public getters and feed samples to
 * them. If a factory lookup throws, the error is logged and all four reporters stay null.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.IMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkAgg extends AggGroup {
    /**
     * Labels come in pairs, a quantity and the same quantity per second; each is combined with the
     * interface name to form a metric name, and they are package-visible for other classes in this
     * package.
     */
    static final String NET_INCOMING_KB = "Incoming KB";
    static final String NET_INCOMING_KB_RATE = "Incoming KB/sec";
	static final String NET_OUTGOING_KB = "Outgoing KB";
	static final String NET_OUTGOING_KB_RATE = "Outgoing KB/sec";
	static final String NET_INCOMING_PACKETS = "Incoming packets";
	static final String NET_INCOMING_PACKETS_RATE = "Incoming packets/sec";
	static final String NET_OUTGOING_PACKETS = "Outgoing packets";
	static final String NET_OUTGOING_PACKETS_RATE = "Outgoing packets/sec";

    /**
     * The factory from which the constructor draws all eight aggregators.
     */
    private IMetricAggregatorFactory metricFactory;
	/**
	 * Null from the start, and they stay null unless every aggregator lookup in the constructor
	 * succeeds.
	 */
	private DiffReporter incomingBytesReporter = null;
	private DiffReporter outgoingBytesReporter = null;
	private DiffReporter incomingPacketsReporter = null;
	private DiffReporter outgoingPacketsReporter = null;

    private static Logger logger = LogManager.getLogger(NetworkAgg.class.getName());

    public NetworkAgg(String networkName, IMetricAggregatorFactory metricFactory) {
		super("Network");

        this.metricFactory = metricFactory;

        // All eight lookups run before any reporter is built, so a failure leaves every reporter
        // null rather than a partial set.
        try {
            IMetricAggregator incomingBytes = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_INCOMING_KB), MetricAggregatorType.OBSERVATION));
            IMetricAggregator incomingBytesPerSec = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_INCOMING_KB_RATE), MetricAggregatorType.OBSERVATION));

            IMetricAggregator outgoingBytes = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_OUTGOING_KB), MetricAggregatorType.OBSERVATION));
            IMetricAggregator outgoingBytesPerSec = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_OUTGOING_KB_RATE), MetricAggregatorType.OBSERVATION));

            IMetricAggregator incomingPackets = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_INCOMING_PACKETS), MetricAggregatorType.OBSERVATION));
            IMetricAggregator incomingPacketsPerSec = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_INCOMING_PACKETS_RATE), MetricAggregatorType.OBSERVATION));

            IMetricAggregator outgoingPackets = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_OUTGOING_PACKETS), MetricAggregatorType.OBSERVATION));
            IMetricAggregator outgoingPacketsPerSec = this.metricFactory.safeGetAggregator(SigarMinuteTask.getMI(getMN(networkName, NET_OUTGOING_PACKETS_RATE), MetricAggregatorType.OBSERVATION));

            // Each reporter takes the amount aggregator first and its rate aggregator second,
            // matching the label pairs above; outgoing packets being assigned before incoming has
            // no effect, since each field is independent.
            incomingBytesReporter   = new DiffReporter(incomingBytes, incomingBytesPerSec);
            outgoingBytesReporter   = new DiffReporter(outgoingBytes, outgoingBytesPerSec);
            outgoingPacketsReporter = new DiffReporter(outgoingPackets, outgoingPacketsPerSec);
            incomingPacketsReporter = new DiffReporter(incomingPackets, incomingPacketsPerSec);
        } catch (MetricReporterTypeMismatchException | MetricOverflowException e) {
            logger.error("Exception occurred in metric reporter: {}", e.getMessage());
        }
    }




	/**
	 * These getters return null when the constructor caught a factory exception, so callers must
	 * check before use.
	 */
	public DiffReporter getIncomingBytesReporter() {
		return incomingBytesReporter;
	}

	public DiffReporter getOutgoingBytesReporter() {
		return outgoingBytesReporter;
	}

	public DiffReporter getIncomingPacketsReporter() {
		return incomingPacketsReporter;
	}
	public DiffReporter getOutgoingPacketsReporter() {
		return outgoingPacketsReporter;
	}
}
