/*
 * Collects disk and network figures through Sigar once per run and reports them to metric
 * aggregators, per device and as totals. run goes through the Sigar command base's processCommand,
 * which calls output. For each filesystem and interface, output decides from the device type or
 * address and from SigarConfig whether to collect it, records that decision in the config's
 * template, and reports its counters through a per-device DiskAgg or NetworkAgg. The values those
 * reporters return are summed into totals for the shared aggregators built in the constructor.
 * setConfig must be called before the first run, since output uses the config without a null
 * check.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.IMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorDelegate;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemMap;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.cmd.SigarCommandBase;
import org.hyperic.sigar.shell.ShellCommandExecException;
import org.hyperic.sigar.shell.ShellCommandUsageException;

public class SigarMinuteTask extends SigarCommandBase implements IAgentRunnable {

    private final Logger logger = LogManager.getLogger(SigarMinuteTask.class);

    /**
     * Created on the first enabled sighting of each device and kept for the object's lifetime, so
     * each device keeps its own reporters across runs.
     */
    private final Map<String, DiskAgg> diskMap = new ConcurrentHashMap<String, DiskAgg>();
    private final Map<String, NetworkAgg> networkMap = new ConcurrentHashMap<String, NetworkAgg>();

    private final IMetricAggregatorFactory metricFactory;

    /**
     * Totals across all aggregated interfaces, registered once in the constructor as OBSERVATION
     * metrics through getMI.
     */
    private final IMetricAggregator rxRateAgg;
    private final IMetricAggregator rxAgg;
    private final IMetricAggregator txAgg;
    private final IMetricAggregator txRateAgg;
    private final IMetricAggregator rxPacketAgg;
    private final IMetricAggregator rxPacketRateAgg;
    private final IMetricAggregator txPacketAgg;
    private final IMetricAggregator txPacketRateAgg;

    /**
     * Totals across all aggregated disks, reported once per run.
     */
    private final IMetricAggregator drxAgg;
    private final IMetricAggregator dtxAgg;
    private final IMetricAggregator drAgg;
    private final IMetricAggregator dwAgg;

    /**
     * An interface is added here after one failed statistics read and is never removed, so it is
     * skipped for the rest of this object's life.
     */
    private final Set<String> networkInterfaceBlacklist = new HashSet<String>();

    private SigarConfig config;

    /**
     * Stays null when the reservation fails; in that case run skips it and release does nothing.
     */
    private SigarAppAgentMonitor appAgentMonitor;

    public SigarMinuteTask(IMetricAggregatorFactory metricFactory,
                           ManagedMonitorDelegate managedMonitorDelegate) {
        this.metricFactory = metricFactory;

        this.rxAgg = createAgg("Hardware Resources|Network|Incoming KB", MetricAggregatorType.OBSERVATION);
        this.rxRateAgg = createAgg("Hardware Resources|Network|Incoming KB/sec", MetricAggregatorType.OBSERVATION);
        this.txAgg = createAgg("Hardware Resources|Network|Outgoing KB", MetricAggregatorType.OBSERVATION);
        this.txRateAgg = createAgg("Hardware Resources|Network|Outgoing KB/sec", MetricAggregatorType.OBSERVATION);
        this.rxPacketAgg = createAgg("Hardware Resources|Network|Incoming packets", MetricAggregatorType.OBSERVATION);
        this.rxPacketRateAgg = createAgg("Hardware Resources|Network|Incoming packets/sec", MetricAggregatorType.OBSERVATION);
        this.txPacketAgg = createAgg("Hardware Resources|Network|Outgoing packets", MetricAggregatorType.OBSERVATION);
        this.txPacketRateAgg = createAgg("Hardware Resources|Network|Outgoing packets/sec", MetricAggregatorType.OBSERVATION);

        this.drxAgg = createAgg("Hardware Resources|Disks|KB read/sec", MetricAggregatorType.OBSERVATION);
        this.drAgg = createAgg("Hardware Resources|Disks|Reads/sec", MetricAggregatorType.OBSERVATION);
        this.dtxAgg = createAgg("Hardware Resources|Disks|KB written/sec", MetricAggregatorType.OBSERVATION);
        this.dwAgg = createAgg("Hardware Resources|Disks|Writes/sec", MetricAggregatorType.OBSERVATION);

        try {
            // sigar is the field inherited from the command base. A DuplicateObjectException is
            // only logged, and the task goes on collecting disk and network data without the
            // monitor.
            appAgentMonitor = SigarAppAgentMonitor.reserveAndCreateInstance(sigar, managedMonitorDelegate);
        } catch (SigarAppAgentMonitor.DuplicateObjectException e) {
            logger.error(String.format("Exception %s caught trying to create SigarAppAgentMonitor", e), e);
        }
    }

    /**
     * The reservation is released only when this instance actually obtained a monitor.
     */
    public void release() {
        if (appAgentMonitor != null) {
            SigarAppAgentMonitor.releaseReservation();
        }
    }

    /**
     * Any registration failure becomes unchecked, so the constructor fails rather than leaving a
     * null aggregator.
     */
    private IMetricAggregator createAgg(String metricName, MetricAggregatorType type) {
        try {
            return metricFactory.safeGetAggregator(getMI(metricName, type));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public IMetricAggregatorFactory getMetricFactory() {
        return metricFactory;
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * A single outer catch covers everything. An exception ends the whole run, so totals not yet
     * reported and the app agent monitor are skipped: for example, a failure in
     * getNetInterfaceList comes after the disk totals are reported but before any network total.
     */
    public void output(String[] args) throws SigarException {
        try {

            FileSystemMap fileSystemMap = proxy.getFileSystemMap();
            int drx = 0;
            int dr = 0;
            int dtx = 0;
            int dw = 0;
            for (Object fileSystem : fileSystemMap.keySet()) {
                FileSystem fs = (FileSystem) fileSystemMap.get(fileSystem);
                // Only local disks and network filesystems are collected by default.
                boolean enabled = fs.getType() == FileSystem.TYPE_LOCAL_DISK || fs.getType() == FileSystem.TYPE_NETWORK;

                // When an entry exists, the two branches below make enabled equal to the
                // configured flag. A local disk configured as disabled is skipped, and a non-local
                // filesystem configured as enabled is collected.
                if (this.config.containsConfigForDisk(fs.getDevName())) {
                    if (!enabled && this.config.isDiskEnabled(fs.getDevName())) {
                        enabled = true;
                    } else if (enabled && !this.config.isDiskEnabled(fs.getDevName())) {
                        enabled = false;
                    }
                }

                // Both template flags get the resolved enabled value, not the configured aggregate
                // flag.
                this.config.addToDiskTemplate(fs.getDevName(), enabled, enabled);

                if (enabled) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Collecting information for disk: " + fs.getDevName() + " " + fs.getDirName());
                    }
                    FileSystemUsage usage;

                    try {
                        usage = this.sigar.getFileSystemUsage(fs.getDirName());
                    } catch (Exception e) {
                        this.logger.error("Error getting file system usage for fs [" + fs.getDirName() + "]. Will try later.");
                        // Unlike a failing interface, the filesystem is not blacklisted and is
                        // tried again on the next run.
                        continue;
                    }

                    DiskAgg diskAgg = getDiskAgg(fs.getDevName());
                    // The IOPS reporter is null when any of the disk's aggregators failed to register.
                    if (diskAgg.getIopsReporter() == null) {
                        continue;
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug(fs.getDevName() + " : " + usage);
                    }

                    // Space figures are reported per disk whatever the aggregate setting is.
                    diskAgg.getSpaceUsed().report(usage.getUsed());
                    diskAgg.getSpaceAvailable().report(usage.getFree());

                    boolean aggregate = true;
                    // Only a disk with an explicit entry of [true, false] is left out of the
                    // totals. Disks enabled by type alone are always summed, and a disk configured
                    // as disabled never reaches this point.
                    if (this.config.containsConfigForDisk(fs.getDevName()) && this.config.isDiskEnabled(fs.getDevName()) && !this.config.doAggregateDisk(fs.getDevName())) {
                        aggregate = false;
                    }

                    // The totals below are built from the values these reporters return, not from
                    // the raw Sigar counters.
                    long _drx = diskAgg.getReadBytesReporter().report(usage.getDiskReadBytes());
                    long _dr = diskAgg.getReadCountReporter().report(usage.getDiskReads());
                    long _dtx = diskAgg.getWriteBytesReporter().report(usage.getDiskWriteBytes());
                    long _dw = diskAgg.getWriteCountReporter().report(usage.getDiskWrites());

                    diskAgg.getIopsReporter().report(
                            usage.getDiskReads(),
                            usage.getDiskWrites(),
                            usage.getDiskServiceTime(),
                            usage.getDiskQueue()
                    );

                    if (aggregate) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Aggregating " + fs.getDirName());
                        }

                        drx += _drx;
                        dr += _dr;
                        dtx += _dtx;
                        dw += _dw;
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Not aggregating " + fs.getDirName());
                        }
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Ignored disk " + fs.getDevName() + " " + fs.getTypeName() + "(" + fs.getType() + ") " + fs.getDirName());
                    }
                }

            }

            // Reported on every run, as zero when no disk was collected.
            drxAgg.report(drx);
            dtxAgg.report(dtx);
            drAgg.report(dr);
            dwAgg.report(dw);

            String[] interfaceNames = sigar.getNetInterfaceList();
            long rxRate = 0;
            long txRate = 0;
            long rxPacketRate = 0;
            long txPacketRate = 0;
            long rx = 0;
            long tx = 0;
            long rxPackets = 0;
            long txPackets = 0;
            for (String interfaceName : interfaceNames) {
                NetInterfaceConfig interfaceConfig;
                try {
                    interfaceConfig = sigar.getNetInterfaceConfig(interfaceName);
                } catch (Exception e) {
                    this.logger.error("Error fetching configuration for interface [" + interfaceName + "]. Will try later.", e);
                    continue;
                }
                interfaceConfig.getFlags();
                // Short-circuit: without an entry, enabledInConfig stays false and the interface
                // is considered by address. With an entry it takes the configured flag, and an
                // interface configured as disabled is skipped without any template entry.
                boolean enabledInConfig = false;
                if (!this.config.containsConfigForNetwork(interfaceName) || (enabledInConfig = this.config.isNetworkEnabled(interfaceName))) {
                    // The blacklist check comes before the address check, so even an interface
                    // enabled in config stays skipped once it is blacklisted.
                    if (this.networkInterfaceBlacklist.contains(interfaceName)) {
                        if (this.logger.isDebugEnabled()) {
                            this.logger.debug("Ignored network interface [" + interfaceName + "] blacklisted because of error.");
                        }
                    } else if (!(NetFlags.isAnyAddress(interfaceConfig.getAddress()) || NetFlags.isLoopback(interfaceConfig.getAddress())) || enabledInConfig) {
                        // Recorded as enabled and aggregated whatever the configured aggregate
                        // flag is.
                        this.config.addToNetworkTemplate(interfaceName, true, true);

                        if (logger.isDebugEnabled()) {
                            logger.debug("Collecting information for network interface " + interfaceName);
                        }
                        NetInterfaceStat interfaceStat;
                        try {
                            interfaceStat = sigar.getNetInterfaceStat(interfaceName);
                        } catch (Exception e) {
                            this.logger.error("Error fetching network statistics for interface [" + interfaceName + "]. Blacklisting it.", e);
                            this.networkInterfaceBlacklist.add(interfaceName);
                            continue;
                        }

                        if (logger.isDebugEnabled()) {
                            logger.debug(interfaceName + " : " + interfaceStat.toString());
                        }

                        NetworkAgg agg = getNetworkAgg(interfaceName);
                        // All four reporters are null when the interface's aggregators failed to register.
                        if (agg.getIncomingBytesReporter() == null) {
                            continue;
                        }

                        boolean aggregate = true;
                        // enabledInConfig is true only for an explicit enabled entry, so
                        // interfaces collected by address alone are always aggregated.
                        if (enabledInConfig && !this.config.doAggregateNetwork(interfaceName)) {
                            aggregate = false;
                        }

                        // Integer division turns bytes into whole KB, so 1536 bytes counts as 1
                        // KB.
                        long _rxRate = agg.getIncomingBytesReporter().report(interfaceStat.getRxBytes() / 1024);
                        long _txRate = agg.getOutgoingBytesReporter().report(interfaceStat.getTxBytes() / 1024);
                        long _rxPacketRate = agg.getIncomingPacketsReporter().report(interfaceStat.getRxPackets());
                        long _txPacketRate = agg.getOutgoingPacketsReporter().report(interfaceStat.getTxPackets());

                        if (aggregate) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Aggregating " + interfaceName);
                            }

                            rxRate += _rxRate;
                            txRate += _txRate;
                            rxPacketRate += _rxPacketRate;
                            txPacketRate += _txPacketRate;
                            // The plain totals add each interface's current counters, in KB or
                            // packets, while the rate totals above add the reporters' return
                            // values.
                            rx += interfaceStat.getRxBytes() / 1024;
                            tx += interfaceStat.getTxBytes() / 1024;
                            rxPackets += interfaceStat.getRxPackets();
                            txPackets += interfaceStat.getTxPackets();
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Not aggregating " + interfaceName);
                            }
                        }
                    } else {
                        if (this.logger.isDebugEnabled()) {
                            this.logger.debug("Ignored network interface [" + interfaceName + "]. Is loopback.");
                        }

                        // Loopback and any-address interfaces go into the template as disabled so
                        // that editing the file can enable them.
                        this.config.addToNetworkTemplate(interfaceName, false, true);
                    }
                }
            }

            rxRateAgg.report(rxRate);
            txRateAgg.report(txRate);
            rxPacketRateAgg.report(rxPacketRate);
            txPacketRateAgg.report(txPacketRate);
            rxAgg.report(rx);
            txAgg.report(tx);
            rxPacketAgg.report(rxPackets);
            txPacketAgg.report(txPackets);

            // Runs at the end of each collection pass, and only when nothing before it threw.
            if (appAgentMonitor != null) {
                appAgentMonitor.run();
            }

        } catch (Exception e) {
            // Exceptions are not rethrown, so run only sees failures raised by processCommand
            // itself.
            this.logger.error("Error getting packet rate statistics: {}", e);
        }
    }

    /**
     * A device's aggregator is built on the first enabled sighting and reused on later runs.
     */
    private DiskAgg getDiskAgg(String devName) {
        DiskAgg diskAgg = this.diskMap.get(devName);
        if (diskAgg == null) {
            diskAgg = new DiskAgg(devName, this);
            this.diskMap.put(devName, diskAgg);
        }

        return diskAgg;
    }

    private NetworkAgg getNetworkAgg(String devName) {
        NetworkAgg networkAgg = this.networkMap.get(devName);
        if (networkAgg == null) {
            networkAgg = new NetworkAgg(devName, metricFactory);
            this.networkMap.put(devName, networkAgg);
        }

        return networkAgg;
    }

    public void run() {
        try {
            this.processCommand(new String[0]);
        } catch (ShellCommandUsageException | ShellCommandExecException e) {
            this.logger.error("An error occurred while processing the command: {}", e.getMessage());
        }
    }

    public void setConfig(SigarConfig config) {
        this.config = config;
    }

    /**
     * Every metric of this class uses this identifier shape, with only the name and aggregator
     * type varying.
     */
    public static AgentRawMetricIdentifier getMI(String metricName, MetricAggregatorType aggregatorType) {
        return new AgentRawMetricIdentifier(metricName, aggregatorType, MetricTimeRollupType.AVERAGE, MetricClusterRollupType.INDIVIDUAL, MetricHoleHandlingType.REGULAR_COUNTER);
    }
}
