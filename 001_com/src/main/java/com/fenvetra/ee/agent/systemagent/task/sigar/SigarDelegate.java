/*
 * Starts and stops the Sigar collection tasks for a system-agent task. init must run first,
 * because execute uses the two task objects and the scheduler that init stores. execute checks the
 * operating system, hands a SigarConfig loaded from the task directory to the minute task, and
 * schedules both tasks. It then runs each task once on the calling thread and writes the
 * configuration template that the minute run has just filled. stop cancels both schedules,
 * releases the minute task's reservation and wakes any thread waiting on this object.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.IMetricAggregatorFactory;
import com.fenvetra.ee.agent.systemagent.api.ISelfManagedTask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.TaskOutput;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskExecutionException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorDelegate;
import com.fenvetra.ee.util.loader.FileSystemClassLoader;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hyperic.sigar.OperatingSystem;

/*
 * Schedules the 2-second and 1-minute sigar tasks on supported operating systems
 * and cancels them again on stop.
 */
public class SigarDelegate implements ISelfManagedTask {
	
	private Logger logger = LogManager.getLogger(SigarDelegate.class.getName());
	private SigarSecondTask avgTask;
	private SigarMinuteTask cumulativeTask;
	private IAgentScheduledFuture minuteFuture;
	private IAgentScheduledFuture secondFuture;
	private IAgentScheduledExecutorService scheduler;
	
	/**
	 * Intentionally empty; the class loader is not kept.
	 */
	public void setClassLoader(FileSystemClassLoader classLoader) {
	}

	public TaskOutput execute(Map<String, String> taskArguments,
			TaskExecutionContext taskContext) throws TaskExecutionException {
		
		String osName;
		try {
			OperatingSystem os = OperatingSystem.getInstance();
			osName = os.getName();
		} catch (Exception e) {
			logger.error("Error determining the OS. [" + e.getMessage() + "]");
			return new TaskOutput("Sigar tasks could not be scheduled, operating system is not supported.");
		}
		
		if (OperatingSystem.isSupported(osName)) {
			SigarConfig config = new SigarConfig(taskContext.getTaskDir());
			logger.info("Operating system is supported [" + osName + "]");
			// The minute task reads this config on every run, so it has to be set before the
			// schedule and the direct run below.
			cumulativeTask.setConfig(config);
			// Fixed delay starts each second-task run 2 s after the previous one ends, while the
			// minute task runs at a fixed rate every 60 s after a first delay of 15 s.
			this.secondFuture = scheduler.scheduleWithFixedDelay(avgTask, 2, 2, AgentTimeUnit.SECONDS);
			this.minuteFuture = scheduler.scheduleAtFixedRate(cumulativeTask, 15, 60, AgentTimeUnit.SECONDS);
			// These direct runs produce data at once and fill the template entries that
			// writeTemplate then saves.
			avgTask.run();
			cumulativeTask.run();
			config.writeTemplate();
			return new TaskOutput("Sigar tasks Scheduled!");
		} else {
			logger.warn("Operating system is NOT supported [" + osName + "] Please set enabled flag in HardwareMonitors/monitor.xml file.");
			return new TaskOutput("Sigar tasks could not be scheduled, operating system is not supported.");
		}
	}

	public void stop() {
		if (this.secondFuture != null) {
			// Passing false lets a run already in progress finish instead of interrupting it.
			this.secondFuture.cancel(false);
		}
		if (this.minuteFuture != null) {
			this.minuteFuture.cancel(false);
		}
        if (this.cumulativeTask != null) {
            this.cumulativeTask.release();
        }
		synchronized(this) {
			notifyAll();
		}
	}

    /**
     * Must be called before execute, which dereferences all three fields set here.
     */
    public void init(IMetricAggregatorFactory metricAggregatorFactory,
                     IAgentScheduledExecutorService scheduler,
                     ManagedMonitorDelegate managedMonitorDelegate) {
        this.avgTask = new SigarSecondTask(metricAggregatorFactory);
        this.cumulativeTask = new SigarMinuteTask(metricAggregatorFactory, managedMonitorDelegate);
        this.scheduler = scheduler;
    }
}
