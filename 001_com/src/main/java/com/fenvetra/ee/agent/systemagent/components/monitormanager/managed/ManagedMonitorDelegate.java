/*
 * Starts, tracks and stops managed monitors. Each enabled monitor may have an init task, which
 * runs once on the calling thread. Its run task is then started in one of three styles: periodic
 * (fixed-rate schedule), scheduled (runner started at once) or continuous (handed to a watchdog
 * that is re-checked at a fixed rate). The constructor builds one event service and one metric
 * service that every task shares, and runners receive this delegate so they can reach them.
 * Started monitors are kept by name in per-style maps, which stopMonitor and shutdown use to find
 * and stop them, and switchDisabled turns metric and event publishing on or off together.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.agent.commonservices.eventgeneration.EventGenerationService;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.eventgeneration.events.EventsForTimeslice;
import com.fenvetra.ee.agent.commonservices.eventgeneration.events.IEventSubscriber;
import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.resolver.PublishQueueLengthSupplier;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.api.ISelfManagedTask;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.IMonitorDelegate;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.ManagedMonitorMetaData;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.MonitorMetaData;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.MonitorType;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.MonitorInitializationException;
import com.fenvetra.ee.agent.systemagent.task.ExecTask;
import com.fenvetra.ee.agent.systemagent.task.JavaTaskCreator;
import com.fenvetra.ee.rest.ResponseReadException;
import com.fenvetra.ee.rest.controller.request.EventDataRequest;
import com.fenvetra.ee.task.ExecTaskMetaData;
import com.fenvetra.ee.task.JavaTaskMetaData;
import com.fenvetra.ee.task.TaskMetaData;
import com.fenvetra.ee.task.TaskType;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.log4j.Log4JLoggerAdapter;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.validation.constraints.NotNull;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ManagedMonitorDelegate implements IMonitorDelegate
{
    /**
     * Passed as the first argument to the metric generation service and not used anywhere else
     * here.
     */
    private static final int DEFAULT_MAX_INACTIVE_INTERVAL = 30;
    /**
     * Used when the aggregation frequency property is unset or not an integer, giving 60000 ms.
     */
    private static final int DEFAULT_AGGREGATION_FREQUENCY_IN_MILLIS = 60000;
    private static final int DEFAULT_EVENT_PUBLISHING_FREQUENCY_IN_MILLIS = 60000;
    /**
     * System property read once in the constructor and parsed as integer milliseconds.
     */
    private static final String AGGREGATION_FREQUENCY_PARAM = "envmonitor.aggregation.frequency";
    private static final Logger logger = LogManager.getLogger(ManagedMonitorDelegate.class.getName());

    /**
     * Names of monitors whose run task was set up. Copy-on-write, so getInstalledMonitors can
     * return the live set and callers can iterate it while stopMonitor removes names.
     */
    private final Set<String> managedMonitors = new CopyOnWriteArraySet<String>();
    /**
     * Periodic monitors keyed by name. Each entry holds both the runner and its future so that
     * cancelling stops both.
     */
    private final Map<String, PeriodicTaskRunnerInFlightState> periodicTasks = new ConcurrentHashMap<>();
    /**
     * Scheduled-style runners keyed by monitor name. Continuous tasks are kept in
     * continousTaskMonitor instead.
     */
    private final Map<String, ScheduledTaskRunner> scheduledTasks = new ConcurrentHashMap<>();
    private final MetricGenerationService metricService;
    private final IEventGenerationService eventService;
    /**
     * Watchdog for continuous tasks. The constructor puts it on the scheduler at a fixed rate.
     */
    private final ContinuousTaskMonitor continousTaskMonitor;
    private final IAgentScheduledExecutorService scheduler;
    private final String controllerHost;
    private final int controllerPort;
    private final String machineID;
    private final String resolvedHostInfo;
    private final EventSender eventSender;
    private final IMachineAgent machineAgent;
    /**
     * Built once in the constructor and immutable afterwards.
     */
    private final Collection<IMonitorOutputHandler> monitorOutputHandlers;
    private final ISystemAgentMetricSenderFactory senderFactory;

    /**
     * Order matters here. eventService must exist before the metric sender and aggregator factory,
     * which both take it. metricService and eventService must both be assigned before
     * setupMonitorOutputHandlers reads them. Construction also schedules the continuous-task
     * watchdog, so background work starts as soon as this object exists.
     */
    public ManagedMonitorDelegate(
            IAgentScheduledExecutorService scheduler,
            String controllerHost,
            int controllerPort,
            String machineID,
            final String nodeID,
            String resolvedHostInfo,
            AControllerTimeSkewHandler skewHandler,
            IMachineAgent machineAgent,
            @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers,
            ISystemAgentMetricSenderFactory senderFactory)
    {
        this.scheduler = scheduler;
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineID = machineID;
        this.machineAgent = machineAgent;
        this.resolvedHostInfo = resolvedHostInfo;
        this.senderFactory = senderFactory;

        String frequencyStr = System.getProperty(AGGREGATION_FREQUENCY_PARAM);
        // For example, a property value of "30000" gives 30000 ms, while an unset property or
        // "abc" gives 60000 ms.
        int frequency = readFrequency(frequencyStr, DEFAULT_AGGREGATION_FREQUENCY_IN_MILLIS);

        // Passed to both the event sender and the metric service, so both begin disabled when the
        // agent asks for it.
        boolean isServiceDisabledByDefault = machineAgent.areServicesDisabledOnStartup();

        logger.info("Started Agent Metric Generation Service");
        Log4JLogger iLogger = new Log4JLogger(logger);
        Log4JLoggerAdapter iADLogger = new Log4JLoggerAdapter(iLogger);

        // The event publish interval has its own system property and the same fallback rules, with
        // a default of 60000 ms.
        String eventPublishingFrequencyStr = System.getProperty("appdynamics.event.publish.interval");
        int eventPublishingFrequency = readFrequency(eventPublishingFrequencyStr, DEFAULT_EVENT_PUBLISHING_FREQUENCY_IN_MILLIS);

        eventService = new EventGenerationService(iADLogger, eventPublishingFrequency, scheduler, skewHandler);
        eventSender = new EventSender(isServiceDisabledByDefault);
        // Events produced by eventService are delivered to EventSender.publish below.
        eventService.setEventSubscriber(eventSender);

        SystemAgentMetricSender subscriber;
        // With no factory, a plain SystemAgentMetricSender is built from the same arguments.
        if (senderFactory != null) {
            subscriber = senderFactory.create(nodeID, iLogger, controllerPort, controllerHost, machineID, machineAgent.getAgentType(),
                    machineAgent.getHttpClientWrapper(), eventService);
        } else {
            subscriber = new SystemAgentMetricSender(nodeID, iLogger, controllerPort, controllerHost, machineID, machineAgent.getAgentType(),
                    machineAgent.getHttpClientWrapper(), eventService);
        }

        // Cap on metric count, 1450 unless the property overrides it. It is given to the
        // aggregator factory.
        int maxMetrics = SystemUtilsTranslateable.getIntProperty("appdynamics.agent.maxMetrics",
                ManagedMonitorDelegateConstants.DEFAULT_MAX_METRICS_ALLOWED);
        PublishQueueLengthSupplier publishQueueLengthSupplier = new PublishQueueLengthSupplier(iLogger);

        // Queue length is read once here and fixed for the life of the metric service.
        int publishQueueLength = publishQueueLengthSupplier.get();
        metricService = new MetricGenerationService(DEFAULT_MAX_INACTIVE_INTERVAL, publishQueueLength, frequency, iLogger, skewHandler,
                subscriber.getAgentType(), new SystemMetricAggregatorFactory(iLogger, eventService, maxMetrics), isServiceDisabledByDefault);
        // Aggregated metrics are handed to the sender chosen above.
        metricService.setMetricSubscriber(subscriber);

        // Must follow the creation of metricService and eventService, since the handler setup
        // reads both.
        monitorOutputHandlers = setupMonitorOutputHandlers(additionalOutputHandlers);

        logger.info("Started Agent Env Properties Service");
        continousTaskMonitor = new ContinuousTaskMonitor();

        // 30 s times 1000 gives 30000 ms, used as both the initial delay and the period. The 1000L
        // literal keeps the product in long arithmetic.
        long delay = ManagedMonitorDelegateConstants.DEFAULT_CONTINOUS_TASK_MONITORING_FREQUENCY_IN_SECONDS * 1000L;
        scheduler.scheduleAtFixedRate(continousTaskMonitor, delay, delay, AgentTimeUnit.MILLISECONDS);
        logger.info("Scheduled Continuous Task Monitor with frequency [" + delay + "]ms");
    }

    public MonitorType getType()
    {
        return MonitorType.MANAGED;
    }

    /**
     * Runs the optional init task synchronously, then starts the run task. Any failure in either
     * step is wrapped in MonitorInitializationException, and the monitor is then not added to the
     * installed set. A disabled monitor returns early and is never registered.
     */
    public void initializeMonitor(MonitorMetaData monitorMetaData, @NonNull Map<String, String> monitorConfig,
                                  Map<String, String> environmentVars) throws MonitorInitializationException
    {
        if(!monitorMetaData.isEnabled())
        {
            logger.info("Not initializing managed monitor [" + monitorMetaData.getName() + "] - Disabled in configuration file.");
            return;
        }
        logger.info("Initializing managed monitor [" + monitorMetaData.getName() + "]");
        // The cast sits outside the try blocks, so metadata of another subclass fails with
        // ClassCastException rather than MonitorInitializationException.
        ManagedMonitorMetaData metaData = (ManagedMonitorMetaData) monitorMetaData;
        TaskMetaData initTaskMetaData = metaData.getInitTaskMetaData();
        if (initTaskMetaData != null)
        {
            try
            {
                logger.info("Initializing managed monitor [" + monitorMetaData.getName() + "], init task " + "name [" + initTaskMetaData.getName() + "]");
                // The two-argument createTask passes an empty environment map, so environment
                // variables reach only the run task, not the init task.
                ITask task = createTask(initTaskMetaData, monitorConfig);
                task.execute(monitorConfig, new TaskExecutionContext());
            }
            catch (Throwable e)
            {
                logger.warn("Error initializing managed monitor [" + monitorMetaData.getName() + "], init task name [" + initTaskMetaData.getName() + "]", e);
                throw new MonitorInitializationException(e);
            }
        }

        ManagedMonitorTaskMetaData runTaskMetaData = metaData.getRunMonitorMetaData();
        // Mutates the run metadata object itself before the task runner is built from it.
        runTaskMetaData.addEnvironmentVars(environmentVars);

        try
        {
            logger.info("Executing managed monitor [" + monitorMetaData.getName() + "], task name ["
                    + runTaskMetaData.getTaskMetaData().getName() + "]");
            setupEnvTask(monitorMetaData.getName(), runTaskMetaData);
        }
        catch (Throwable e)
        {
            logger.warn("Error executing managed monitor [" + monitorMetaData.getName() + "], task name ["
                    + runTaskMetaData.getTaskMetaData().getName() + "]", e);
            throw new MonitorInitializationException(e);
        }
        // Reached only after setupEnvTask succeeded.
        managedMonitors.add(monitorMetaData.getName());
    }

    /**
     * Same as the three-argument form with no environment variables.
     */
    public void initializeMonitor(MonitorMetaData monitorMetaData, Map<String, String> monitorConfig) throws MonitorInitializationException
    {
        initializeMonitor(monitorMetaData, monitorConfig, Collections.<String, String>emptyMap());
    }

    /**
     * Drops the name from the installed set and stops whatever task is stored under it, in any
     * style. It returns true even when no task was found.
     */
    public boolean stopMonitor(String monitorName, Map<String, String> monitorConfig)
    {
        logger.info("Removing monitor [" + monitorName + "].");
        managedMonitors.remove(monitorName);
        return stopTaskIfExists(monitorName);
    }

    /**
     * The metric handler comes first, then the event handler, then any extras in their given
     * order. Copying into an ImmutableList means later changes to the passed collection have no
     * effect.
     */
    private ImmutableList<IMonitorOutputHandler> setupMonitorOutputHandlers(@NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers)
    {
        List<IMonitorOutputHandler> outputHandlers = new ArrayList<IMonitorOutputHandler>();
        outputHandlers.add(new MetricOutputHandler(metricService.getMetricReporterFactory()));
        outputHandlers.add(new EventOutputHandler(getEventService(), getMachineID()));
        outputHandlers.addAll(additionalOutputHandlers);
        return ImmutableList.copyOf(outputHandlers);
    }

    /**
     * Dispatches on the execution style. Anything that is neither PERIODIC nor SCHEDULED is run as
     * continuous.
     */
    private void setupEnvTask(String monitorName, ManagedMonitorTaskMetaData envTaskMetaData) throws TaskInstantiationException
    {
        if (envTaskMetaData.getExecutionStyle().equals(ExecutionStyle.PERIODIC))
        {
            logger.info(getTaskNameMsg(envTaskMetaData) + " is periodic");
            PeriodicTaskRunner periodicTaskRunner = new PeriodicTaskRunner(envTaskMetaData, metricService, scheduler, this);
            int execFrequency = envTaskMetaData.getExecutionFrequency();
            // -1 marks an unset frequency, which falls back to 60 s. For example, 120 gives 120000
            // ms and -1 gives 60000 ms.
            if (execFrequency == -1)
            {
                execFrequency = ManagedMonitorDelegateConstants.DEFAULT_PERIODIC_TASK_EXECUTION_FREQUENCY_IN_SECONDS;
            }
            // The cast to long comes before the multiply, so large second values cannot overflow
            // int.
            long delay = (long) execFrequency * 1000;
            // The first run comes 5000 ms after scheduling, then runs repeat every delay ms.
            IAgentScheduledFuture scheduledFuture = scheduler.scheduleAtFixedRate(periodicTaskRunner, 5000, delay, AgentTimeUnit.MILLISECONDS);
            PeriodicTaskRunnerInFlightState inFlightState = new PeriodicTaskRunnerInFlightState(periodicTaskRunner, scheduledFuture);
            periodicTasks.put(monitorName, inFlightState);
            logger.debug("Scheduled Environment Task [" + envTaskMetaData.getTaskMetaData().getName() + "Frequency -" + delay + "ms]");
        }
        else if (envTaskMetaData.getExecutionStyle().equals(ExecutionStyle.SCHEDULED))
        {
            logger.info(getTaskNameMsg(envTaskMetaData) + " for monitor [" + monitorName + "] is SCHEDULED");

            ScheduledTaskRunner runner = new ScheduledTaskRunner(envTaskMetaData, metricService, scheduler, this);
            // Started directly on the calling thread rather than submitted to the scheduler. The
            // runner is stored so that stop can reach it.
            runner.run();

            scheduledTasks.put(monitorName, runner);
        }
        else
        {
            logger.info(getTaskNameMsg(envTaskMetaData) + " for monitor [" + monitorName + "] is continuous");
            ContinuousTaskRunner continousTaskRunner = new ContinuousTaskRunner(envTaskMetaData, metricService, scheduler, this);
            // The watchdog starts the runner and keeps it under its name for later checks.
            continousTaskMonitor.runTaskAndMonitor(monitorName, continousTaskRunner);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<String> getInstalledMonitors()
    {
        return this.managedMonitors;
    }

    public IEventGenerationService getEventService()
    {
        return eventService;
    }

    /**
     * Applies one flag to metric publishing and event publishing together.
     */
    public void switchDisabled(boolean isDisabled)
    {
        switchMetricServiceDisabled(isDisabled);
        switchEventServiceDisabled(isDisabled);
    }

    Collection<IMonitorOutputHandler> getOutputHandlers()
    {
        return monitorOutputHandlers;
    }

    /**
     * Looks in the periodic map first, then in the continuous watchdog, and only logs a warning if
     * the name is in neither. It does not look at scheduled tasks.
     */
    private void cancelTask(String monitorName)
    {
        boolean taskExists = periodicTasks.get(monitorName) != null;

        if (taskExists)
        {
            PeriodicTaskRunnerInFlightState inflightState = periodicTasks.remove(monitorName);

            logger.info("Removing Scheduled Periodic Task " + monitorName);
            inflightState.cancel();
        }
        else
        {
            taskExists = continousTaskMonitor.taskExists(monitorName);
            if(taskExists)
            {
                continousTaskMonitor.stopAndRemoveTask(monitorName);
            }
            else
            {
                logger.warn("Could not find task [" + monitorName + "] to remove");
            }

        }
    }

    /**
     * Removes the runner before stopping it. An unknown name is ignored without logging.
     */
    private void stopAndRemoveScheduledTask(String monitorName)
    {
        ScheduledTaskRunner runner = scheduledTasks.remove(monitorName);
        if (runner != null)
        {
            runner.stop();
            logger.info("Scheduled Task [" + monitorName + "] Stopped");
        }
    }

    /**
     * Checks all three stores in turn, so stopping works whatever style the monitor used. Always
     * returns true.
     */
    private boolean stopTaskIfExists(String monitorName)
    {
        if (periodicTasks.containsKey(monitorName))
        {
            cancelTask(monitorName);
        }
        stopAndRemoveScheduledTask(monitorName);
        if (continousTaskMonitor.taskExists(monitorName))
        {
            continousTaskMonitor.stopAndRemoveTask(monitorName);
        }
        return true;
    }

    private void switchMetricServiceDisabled(boolean isDisabled)
    {
        metricService.switchMetricServiceDisabled(isDisabled);
    }

    private void switchEventServiceDisabled(boolean isDisabled)
    {
        eventSender.switchPublishingDisabled(isDisabled);
    }

    /**
     * ConcurrentHashMap key sets stay valid while the called methods remove entries, so these
     * loops can remove as they go. After that, the continuous watchdog and the metric service are
     * shut down.
     */
    public void shutdown()
    {
        for (String task : periodicTasks.keySet())
        {
            cancelTask(task);
        }
        for (String task : scheduledTasks.keySet())
        {
            stopAndRemoveScheduledTask(task);
        }
        continousTaskMonitor.shutdown();
        metricService.shutdown();
    }

    /**
     * Returns the default for null or non-integer text. Any integer is accepted as is, so "-5"
     * gives -5.
     */
    private int readFrequency(String frequencyStr, int defaultValue)
    {
        if(frequencyStr != null)
        {
            try
            {
                return Integer.parseInt(frequencyStr);
            }
            catch (NumberFormatException e)
            {
                return defaultValue;
            }
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * EXECUTABLE metadata becomes an ExecTask that gets the config and environment maps. JAVA
     * metadata is built by JavaTaskCreator and gets neither map here; if the result is an
     * ISelfManagedTask, it is given the aggregator factory, the scheduler and this delegate. Any
     * other type throws TaskInstantiationException.
     */
    private ITask createTask(TaskMetaData taskMetaData, Map<String, String> monitorConfig, Map<String, String> environmentVars) throws
                                                                                                                                       TaskInstantiationException
    {
        if (taskMetaData.getTaskType().equals(TaskType.EXECUTABLE))
        {
            ExecTaskMetaData execData = (ExecTaskMetaData) taskMetaData;
            return new ExecTask(execData, monitorConfig, environmentVars);

        }
        else if (taskMetaData.getTaskType().equals(TaskType.JAVA))
        {
            JavaTaskMetaData javaTaskData = (JavaTaskMetaData) taskMetaData;
            JavaTaskCreator javaTaskCreator = new JavaTaskCreator(javaTaskData);
            ITask task = javaTaskCreator.createJavaTask();
            if (task instanceof ISelfManagedTask)
            {
                ((ISelfManagedTask) task).init(metricService.getMetricAggregatorFactory(), scheduler, this);
            }
            return task;
        }
        else
        {
            throw new TaskInstantiationException("Invalid Task Type in task meta data " + taskMetaData);
        }
    }

    /**
     * Same as the three-argument form with an empty environment map.
     */
    private ITask createTask(TaskMetaData taskMetaData, Map<String, String> monitorConfig) throws TaskInstantiationException
    {
        return createTask(taskMetaData, monitorConfig, Collections.<String, String>emptyMap());
    }

    /**
     * Pairs a periodic runner with the future returned when it was scheduled, so that both can be
     * stopped together.
     */
    private static class PeriodicTaskRunnerInFlightState
    {
        private final PeriodicTaskRunner taskRunner;
        private final IAgentScheduledFuture scheduledFuture;

        PeriodicTaskRunnerInFlightState(PeriodicTaskRunner taskRunner, IAgentScheduledFuture scheduledFuture)
        {
            this.taskRunner = taskRunner;
            this.scheduledFuture = scheduledFuture;
        }

        /**
         * cancel(false) lets a run already in progress finish instead of interrupting it. The
         * runner is then told to cancel as well.
         */
        public void cancel()
        {
            this.scheduledFuture.cancel(false);
            this.taskRunner.cancel();
        }
    }

    /**
     * Inner class that reads controllerHost, controllerPort and machineID from the outer delegate
     * when building requests.
     */
    private class EventSender implements IEventSubscriber
    {
        /**
         * Volatile, so a switch made on one thread is seen by the thread that publishes.
         */
        private volatile boolean isEventPublishingDisabled;

        EventSender(boolean isEventPublishingDisabled)
        {
            switchPublishingDisabled(isEventPublishingDisabled);
        }

        void switchPublishingDisabled(boolean isDisabled)
        {
            logger.info("Event Service is : [" + (isDisabled ? "disabled" : "enabled") + "].");
            this.isEventPublishingDisabled = isDisabled;
        }

        /**
         * Returns true when there is nothing to send or publishing is disabled. Returns false only
         * when sending the request reports an exception. A response that cannot be read is logged,
         * but still returns true.
         */
        public boolean publish(EventsForTimeslice events)
        {
            if (!events.hasEventsToPublish())
            {
                return true;
            }

            if (isEventPublishingDisabled)
            {
                return true;
            }

            // One request per timeslice, stamped with the timeslice end time, carrying application
            // events followed by machine events.
            EventDataRequest request = new EventDataRequest(controllerHost, controllerPort, machineID, new Log4JLogger(logger));
            request.setTimestamp(events.getTimesliceEndTimestamp());
            request.addEvents(events.getApplicationEvents());
            request.addEvents(events.getMachineEvents());

            HttpExecutionResponse response = request.sendRequest();

            if (response.isExceptionHappened())
            {
                logger.warn("Error sending event data to controller:" + response.getExceptionMessage());
                return false;
            }
            else
            {
                try
                {
                    // Built only to check the response. The object is discarded, and a
                    // ResponseReadException thrown from it is logged below.
                    new EventDataRequest(response, new Log4JLogger(logger));
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Reported events for Timeslice Ending at[" + events.getTimesliceEndTimestamp() + "]");
                    }
                }
                catch (ResponseReadException e)
                {
                    logger.warn("Error in event data response", e);
                    logger.warn("Failed to upload " + events.toString());
                }
            }
            return true;
        }

        /**
         * Ready whenever a machine agent was supplied.
         */
        public boolean isReady()
        {
            return machineAgent != null;
        }
    }

    public String getMachineID()
    {
        return machineID;
    }

    public String getControllerHost()
    {
        return controllerHost;
    }

    public int getControllerPort()
    {
        return controllerPort;
    }

    /**
     * Returns null when no machine agent was supplied.
     */
    public String getAccountKey()
    {
        if (machineAgent != null)
        {
            return machineAgent.getAccountKey();
        }
        else
        {
            return null;
        }
    }

    public IAgentScheduledExecutorService getScheduler()
    {
        return scheduler;
    }

    public IMachineAgent getMachineAgent()
    {
        return machineAgent;
    }

    public String getResolvedHostInfo()
    {
        return resolvedHostInfo;
    }

    private String getTaskNameMsg(ManagedMonitorTaskMetaData envTaskMetaData)
    {
        return "Task [" + envTaskMetaData.getTaskMetaData().getName() + "]";
    }

    public MetricGenerationService getMetricService()
    {
        return metricService;
    }
}
