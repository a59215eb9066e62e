/*
 * Keeps a machine-wide count of running processes whose arguments include "-javaagent:", sent to
 * one observation metric. A static flag allows only one instance at a time:
 * reserveAndCreateInstance claims it atomically before construction and gives it back if
 * construction fails, and releaseReservation clears it for a later instance. Each run asks Sigar
 * for every process id, reads that process's arguments, and counts the process once if any
 * argument matches. A failure to read one process skips only that process, while a failure to list
 * processes skips the whole report.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorDelegate;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hyperic.sigar.Sigar;

/**
 * Counts, on each pass, the JVMs on this machine that run with a Java agent attached, and reports
 * the count. Only one instance may exist per agent JVM at a time: it is reserved on creation and
 * released when the hardware monitor stops.
 */
public class SigarAppAgentMonitor {

    private static final String JAVA_AGENT_OPTION = "-javaagent:";
    /**
     * Shared by every caller in the JVM; true from a successful claim until releaseReservation.
     */
    private static final AtomicBoolean reserved = new AtomicBoolean(false);

    private final Logger logger = LogManager.getLogger(SigarAppAgentMonitor.class);
    private final Sigar sigar;
    private final IMetricAggregator appAgentCount;

    private SigarAppAgentMonitor(Sigar sigar, ManagedMonitorDelegate managedMonitorDelegate) throws Exception {
        this.sigar = sigar;
        // An exception anywhere in this chain ends construction, and reserveAndCreateInstance then
        // gives the reservation back.
        this.appAgentCount = managedMonitorDelegate.getMetricService().getMetricAggregatorFactory()
                .safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|Java Agents|Running", MetricAggregatorType.OBSERVATION));
    }

    public static SigarAppAgentMonitor reserveAndCreateInstance(Sigar sigar, ManagedMonitorDelegate managedMonitorDelegate)
            throws DuplicateObjectException {
        // compareAndSet checks and claims in one atomic step, so when two threads race here
        // exactly one gets past and the other gets DuplicateObjectException.
        if (!reserved.compareAndSet(false, true)) {
            throw new DuplicateObjectException("A SigarAppAgentMonitor is already reserved");
        }
        try {
            return new SigarAppAgentMonitor(sigar, managedMonitorDelegate);
        } catch (Exception e) {
            // Undoes the claim so a later attempt can succeed; the cause reaches the caller only
            // as text in the message, not as a chained exception.
            reserved.set(false);
            throw new DuplicateObjectException("Could not create SigarAppAgentMonitor: " + e.getMessage());
        }
    }

    /**
     * Clears the flag whether or not an instance exists, and leaves any existing instance running.
     */
    public static void releaseReservation() {
        reserved.set(false);
    }

    public void run() {
        long count = 0;
        try {
            // If listing fails, the catch below logs it and nothing is reported for this pass.
            for (long pid : sigar.getProcList()) {
                try {
                    for (String arg : sigar.getProcArgs(pid)) {
                        // The break makes a process count once however many agents it loads; three
                        // processes with two, one and zero such arguments give a count of 2.
                        if (arg.startsWith(JAVA_AGENT_OPTION)) {
                            count++;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // the process ended or its arguments are not readable by this user
                }
            }
            appAgentCount.report(count);
        } catch (Exception e) {
            logger.error("Error listing processes: " + e.getMessage());
        }
    }

    public static class DuplicateObjectException extends Exception {
        public DuplicateObjectException(String message) {
            super(message);
        }
    }
}
