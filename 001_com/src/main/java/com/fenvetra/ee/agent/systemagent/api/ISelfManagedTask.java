package com.fenvetra.ee.agent.systemagent.api;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.IMetricAggregatorFactory;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorDelegate;
import com.fenvetra.ee.util.loader.FileSystemClassLoader;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

/**
 * A task that reports its metrics itself and schedules its own work. init must run before execute.
 */
public interface ISelfManagedTask extends ITask {

    void init(IMetricAggregatorFactory metricAggregatorFactory, IAgentScheduledExecutorService scheduler,
              ManagedMonitorDelegate managedMonitorDelegate);

    void setClassLoader(FileSystemClassLoader classLoader);
}
