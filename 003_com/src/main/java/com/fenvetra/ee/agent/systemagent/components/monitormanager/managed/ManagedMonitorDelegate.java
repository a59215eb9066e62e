/*
 * Runs monitors that are deployed outside the agent and routes their metrics and events to the
 * controller. The constructor wires an event generation service to the inner EventSender and a
 * metric generation service to a SystemAgentMetricSender, builds the output handler list,
 * schedules the ContinuousTaskMonitor and optionally starts an HTTP publisher. initializeMonitor
 * runs an optional init task, then starts the run task in one of three styles: periodic, scheduled
 * or continuous. Running tasks are tracked by monitor name in periodicTasks, scheduledTasks or the
 * continuous monitor, and stopMonitor and shutdown look them up there. switchDisabled turns metric
 * and event publishing off or on together.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.agent.commonservices.eventgeneration.EventGenerationService;
import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.eventgeneration.events.EventsForTimeslice;
import com.fenvetra.ee.agent.commonservices.eventgeneration.events.IEventSubscriber;
import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.RegistrationChannel;
import com.fenvetra.ee.agent.systemagent.api.ISelfManagedTask;
import com.fenvetra.ee.agent.systemagent.api.ITask;
import com.fenvetra.ee.agent.systemagent.api.TaskExecutionContext;
import com.fenvetra.ee.agent.systemagent.api.exception.TaskInstantiationException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.IMonitorDelegate;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.ManagedMonitorMetaData;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.MonitorMetaData;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.MonitorType;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.MonitorInitializationException;
import com.fenvetra.ee.agent.systemagent.datapublish.MetricAndEventPublisher;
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
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtilsTranslateable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;

/**
 * Manages Machine Agent Monitors that are deployed outside the Agent Source - install, run, collect metrics and
 * terminate.
 * Supports both time based and continuous monitors.
 */
public class ManagedMonitorDelegate implements IMonitorDelegate {

    /**
     * Queue length limit handed to MetricGenerationService along with the inactive interval and
     * aggregation frequency.
     */
    private static final int DEFAULT_MAX_PUBLISH_QUEUE_LENGTH = 5;
    // max 30 missed updates
    private static final int DEFAULT_MAX_INACTIVE_INTERVAL = 30;
    /**
     * Fallback for readFrequency when the aggregation property is absent or not an integer; 60000
     * ms is one minute.
     */
    private static final int DEFAULT_AGGREGATION_FREQUENCY_IN_MILLIS = 60000;

    /**
     * Read once in the constructor, so changing this system property later has no effect on a
     * running delegate.
     */
    private static final String AGGREGATION_FREQUENCY_PARAM = "envmonitor.aggregation.frequency";

    private static final Logger logger = Logger.getLogger(ManagedMonitorDelegate.class.getName());

    // a set of currently managed monitors names.
    private final Set<String> managedMonitors = new CopyOnWriteArraySet<String>();

    // task runner states are maintained here
    private final Map<String, PeriodicTaskRunnerInFlightState> periodicTasks = new ConcurrentHashMap<String, PeriodicTaskRunnerInFlightState>();
    /**
     * SCHEDULED-style runners keyed by monitor name; unlike periodic ones they hold no future here
     * and are ended through the runner's own stop.
     */
    private final Map<String, ScheduledTaskRunner> scheduledTasks = new ConcurrentHashMap<String, ScheduledTaskRunner>();
    private final MetricGenerationService metricService;
    private final IEventGenerationService eventService;
    /**
     * Continuous runners are tracked inside this monitor, not in a map of this class; the
     * constructor schedules the monitor itself at a fixed rate.
     */
    private final ContinuousTaskMonitor continousTaskMonitor;
    private final IAgentScheduledExecutorService scheduler;

    /**
     * Controller Host For Event Sending
     */
    private final String controllerHost;
    /**
     * Controller Port for Event Sending
     */
    private final int controllerPort;
    /**
     * Agent ID
     */
    private final String machineID;
    /**
     * Not final because it is only created when the HTTP listener property is set; otherwise it
     * stays null, which is why shutdown checks it first.
     */
    private MetricAndEventPublisher publisher;
    /**
     * Kept as a field so switchDisabled can flip event publishing after construction.
     */
    private final EventSender eventSender;
    private final AgentRegistrationInfo agentRegistrationInfo;

    private final IMachineAgent machineAgent;

    /**
     * Built once in the constructor and never replaced; getOutputHandlers hands out this same
     * immutable list.
     */
    private final Collection<IMonitorOutputHandler> monitorOutputHandlers;


    /**
     * Construction order matters: eventService must exist before the metric sender and aggregator
     * factory receive it, and both services must exist before setupMonitorOutputHandlers and
     * startMetricServlet read them.
     */
    public ManagedMonitorDelegate(IAgentScheduledExecutorService scheduler, String controllerHost, int controllerPort, String machineID, String nodeID,
                                  AControllerTimeSkewHandler skewHandler, AgentRegistrationInfo agentRegistrationInfo, IMachineAgent machineAgent,
                                  @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers)
    {
        this.scheduler = scheduler;
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
        this.machineID = machineID;
        this.agentRegistrationInfo = agentRegistrationInfo;
        this.machineAgent = machineAgent;
        String frequencyStr = System.getProperty(AGGREGATION_FREQUENCY_PARAM);


        int frequency = readFrequency(frequencyStr);
        // This one startup flag seeds both EventSender and MetricGenerationService, so event and
        // metric publishing begin in the same state.
        boolean isServiceDisabledByDefault = machineAgent.areServicesDisabledOnStartup();
        
        logger.info("Started Agent Metric Generation Service");
        Log4JLogger iLogger = new Log4JLogger(logger);
        eventService = new EventGenerationService(iLogger,60000,scheduler,skewHandler);
        eventSender = new EventSender(isServiceDisabledByDefault);
        eventService.setEventSubscriber(eventSender);
        SystemAgentMetricSender subscriber = new SystemAgentMetricSender(nodeID, iLogger, controllerPort, controllerHost, machineID, machineAgent.getAgentType(), eventService);

        // Upper bound on machine metrics for the aggregator factory, read from a system property
        // and defaulting to 1000.
        int maxMetrics = SystemUtilsTranslateable.getIntProperty("appdynamics.machine.agent.maxMachineMetrics", 1000);
        metricService = new MetricGenerationService(DEFAULT_MAX_INACTIVE_INTERVAL,DEFAULT_MAX_PUBLISH_QUEUE_LENGTH,frequency,iLogger, skewHandler, subscriber.getAgentType(), new SystemMetricAggregatorFactory(iLogger, eventService, maxMetrics), isServiceDisabledByDefault);
        metricService.setMetricSubscriber(subscriber);

        // Must run after metricService is assigned, because the metric handler takes its reporter
        // factory and the event handler takes eventService through getEventService.
        monitorOutputHandlers = setupMonitorOutputHandlers(additionalOutputHandlers);

        logger.info("Started Agent Env Properties Service");
        continousTaskMonitor = new ContinuousTaskMonitor();
        // 30 seconds times 1000 gives 30000 ms, which is used as both the initial delay and the
        // period.
        long delay = ManagedMonitorDelegateConstants.DEFAULT_CONTINOUS_TASK_MONITORING_FREQUENCY_IN_SECONDS * 1000;
        scheduler.scheduleAtFixedRate(continousTaskMonitor, delay, delay, AgentTimeUnit.MILLISECONDS);
        logger.info("Scheduled Continuous Task Monitor with frequency [" + delay + "]ms");

        // Runs last because the publisher needs both the metric reporter factory and eventService.
        startMetricServlet();
    }

    @Override
    public MonitorType getType() {
        return MonitorType.MANAGED;
    }

    @Override
    public void initializeMonitor(MonitorMetaData monitorMetaData, Map<String, String> monitorConfig) throws MonitorInitializationException {

        // A disabled monitor returns before being added to managedMonitors, so
        // getInstalledMonitors never lists it.
        if (!monitorMetaData.isEnabled()) {
            logger.info("Not initializing managed monitor [" + monitorMetaData.getName() + "] - Disabled in configuration file.");
            return;
        }
        logger.info("Initializing managed monitor [" + monitorMetaData.getName() + "]");

        // The cast sits outside any try block, so metadata of another type fails with
        // ClassCastException instead of MonitorInitializationException.
        ManagedMonitorMetaData metaData = (ManagedMonitorMetaData) monitorMetaData;
        TaskMetaData initTaskMetaData = metaData.getInitTaskMetaData();

        if (initTaskMetaData != null) {
            // The init task runs synchronously on the calling thread with a fresh context; any
            // Throwable, Errors included, is wrapped, so the run task is never set up after a
            // failed init.
            try {
            	logger.info("Initializing managed monitor [" + monitorMetaData.getName() + "], init task name [" + initTaskMetaData.getName() + "]");
                ITask task = createTask(initTaskMetaData, monitorConfig);
                task.execute(monitorConfig, new TaskExecutionContext());                
            } catch (Throwable e) {
            	logger.warn("Error initializing managed monitor [" + monitorMetaData.getName() + "], init task name [" + initTaskMetaData.getName() + "]", e);
                throw new MonitorInitializationException(e);
            }
        }


        ManagedMonitorTaskMetaData runTaskMetaData = metaData.getRunMonitorMetaData();
        try {
        	logger.info("Executing managed monitor [" + monitorMetaData.getName() + "], task name [" + runTaskMetaData.getTaskMetaData().getName() + "]");
        	setupEnvTask(monitorMetaData.getName(), runTaskMetaData);
        } catch (Throwable e) {
        	logger.warn("Error executing managed monitor [" + monitorMetaData.getName() + "], task name [" + runTaskMetaData.getTaskMetaData().getName() + "]", e);  
            throw new MonitorInitializationException(e);
        }
        // The name is recorded only once both the init step and the run-task setup have succeeded.
        managedMonitors.add(monitorMetaData.getName());
    }

    @Override
    public boolean stopMonitor(String monitorName, Map<String, String> monitorConfig) {
        logger.info("Removing monitor [" + monitorName + "].");
        // The name is removed before the tasks are stopped, and the result is always true because
        // stopTaskIfExists never returns false.
        managedMonitors.remove(monitorName);
        return stopTaskIfExists(monitorName);
    }

    /**
     * Monitor output parsers for managed monitors
     */
    private ImmutableList<IMonitorOutputHandler> setupMonitorOutputHandlers(@NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers) {
        // Order is fixed: the metric handler, then the event handler, then the caller's extra
        // handlers. ImmutableList.copyOf copies them, so later changes to the caller's collection
        // are not seen.
        final List<IMonitorOutputHandler> outputHandlers = new ArrayList<IMonitorOutputHandler>();

        outputHandlers.add(new MetricOutputHandler(metricService.getMetricReporterFactory()));
        outputHandlers.add(new EventOutputHandler(getEventService(), getMachineID()));
        // add additional handlers and return immutable list
        outputHandlers.addAll(additionalOutputHandlers);

        return ImmutableList.copyOf(outputHandlers);
    }

    private void setupEnvTask(String monitorName, ManagedMonitorTaskMetaData envTaskMetaData) throws TaskInstantiationException {

        // Any style other than PERIODIC or SCHEDULED falls through to the continuous branch.
        if (envTaskMetaData.getExecutionStyle().equals(ExecutionStyle.PERIODIC)) {
            logger.info("Task [" + envTaskMetaData.getTaskMetaData().getName() + "] is periodic");
            PeriodicTaskRunner periodicTaskRunner = new PeriodicTaskRunner(envTaskMetaData, metricService, scheduler, this);
            int execFrequency = envTaskMetaData.getExecutionFrequency();
            // -1 means no frequency was configured and selects 60 seconds; a configured 10 becomes
            // a 10000 ms period, and -1 becomes 60000 ms.
            if (execFrequency == -1) {
                execFrequency = ManagedMonitorDelegateConstants.DEFAULT_PERIODIC_TASK_EXECUTION_FREQUENCY_IN_SECONDS;
            }
            long delay = execFrequency * 1000;
            // The first run always starts after a fixed 5000 ms, whatever the period; the future
            // is kept so cancelTask can stop later runs.
            IAgentScheduledFuture scheduledFuture = scheduler.scheduleAtFixedRate(periodicTaskRunner, 5000, delay, AgentTimeUnit.MILLISECONDS);
            PeriodicTaskRunnerInFlightState inFlightState = new PeriodicTaskRunnerInFlightState(periodicTaskRunner, scheduledFuture);
            periodicTasks.put(monitorName, inFlightState);
            logger.debug("Scheduled Environment Task [" + envTaskMetaData.getTaskMetaData().getName() + "Frequency -" + delay + "ms]");
        } else if (envTaskMetaData.getExecutionStyle().equals(ExecutionStyle.SCHEDULED)) {
            logger.info("Task [" + envTaskMetaData.getTaskMetaData().getName() + "] for monitor [" + monitorName + "] is SCHEDULED");
            ScheduledTaskRunner runner = new ScheduledTaskRunner(envTaskMetaData, metricService, scheduler, this);
            // The runner is started immediately on the calling thread, before it is recorded under
            // the monitor name.
            runner.run();
            scheduledTasks.put(monitorName, runner);

        } else {
            logger.info("Task [" + envTaskMetaData.getTaskMetaData().getName() + "] for monitor [" + monitorName + "] is continuous");
            ContinuousTaskRunner continousTaskRunner = new ContinuousTaskRunner(envTaskMetaData, metricService, scheduler, this);
            // The monitor starts the runner and tracks it by monitor name; taskExists and
            // stopAndRemoveTask later find it by that name.
            continousTaskMonitor.runTaskAndMonitor(monitorName, continousTaskRunner);
        }
    }

    @Override
    public Set<String> getInstalledMonitors() {
        // Returns the live copy-on-write set, so callers see later installs and removals, and each
        // iteration works on a snapshot.
        return managedMonitors;
    }

    public IEventGenerationService getEventService() {
        return eventService;
    }

    public void switchDisabled(boolean isDisabled) {
        switchMetricServiceDisabled(isDisabled);
        switchEventServiceDisabled(isDisabled);
    }

    public Collection<IMonitorOutputHandler> getOutputHandlers() {
        return monitorOutputHandlers;
    }

    /**
     * Looks in periodicTasks first, then the continuous monitor; scheduled runners are not
     * checked. Returns false with a warning only when neither holds the name.
     */
    private boolean cancelTask(String monitorName) {
        boolean taskExists = periodicTasks.get(monitorName) != null;
        if (taskExists) {
            // Removing the entry before cancelling it keeps the name from being found and
            // cancelled a second time.
            PeriodicTaskRunnerInFlightState inflightState = periodicTasks.remove(monitorName);
            logger.info("Removing Scheduled Periodic Task " + monitorName);
            inflightState.cancel();
            return true;
        }

        taskExists = continousTaskMonitor.taskExists(monitorName);
        if (taskExists) {
            continousTaskMonitor.stopAndRemoveTask(monitorName);
            return true;
        }
        logger.warn("Could not find task [" + monitorName + "] to remove");
        return false;
    }

    private void stopAndRemoveScheduledTask(String monitorName) {
        ScheduledTaskRunner runner = scheduledTasks.remove(monitorName);
        if (runner != null) {
            runner.stop();
            logger.info("Scheduled Task [" + monitorName + "] Stopped");
        }
    }

    /**
     * Checks all three kinds of task, so a name registered under more than one kind is cleaned up
     * in every place it appears.
     */
    private boolean stopTaskIfExists(String monitorName) {
        if (periodicTasks.containsKey(monitorName)) {
            cancelTask(monitorName);
        }
        stopAndRemoveScheduledTask(monitorName);
        if (continousTaskMonitor.taskExists(monitorName)) {
            continousTaskMonitor.stopAndRemoveTask(monitorName);
        }
        return true;
    }

    private void switchMetricServiceDisabled(boolean isDisabled) {
        metricService.switchMetricServiceDisabled(isDisabled);
    }

    private void switchEventServiceDisabled(boolean isDisabled) {
        eventSender.switchPublishingDisabled(isDisabled);
    }

    /**
     * Iterating keySet while cancelTask and stopAndRemoveScheduledTask remove entries is allowed
     * by ConcurrentHashMap's weakly consistent iterators. Tasks are stopped before the publisher
     * and metric service shut down.
     */
    public void shutdown() {
        for (String task : periodicTasks.keySet()) {
            cancelTask(task);
        }
        for (String task : scheduledTasks.keySet()) {
            stopAndRemoveScheduledTask(task);
        }

        continousTaskMonitor.shutdown();
        if (publisher != null)
            publisher.stopServer();
        metricService.shutdown();
    }

    /**
     * Examples: "30000" gives 30000, while null or "abc" gives 60000. Zero and negative numbers
     * parse and pass through unchanged.
     */
    private int readFrequency(String frequencyStr) {
        if (frequencyStr != null) {
            try {

                return Integer.parseInt(frequencyStr);
            } catch (NumberFormatException e) {
                return ManagedMonitorDelegate.DEFAULT_AGGREGATION_FREQUENCY_IN_MILLIS;
            }
        }
        return ManagedMonitorDelegate.DEFAULT_AGGREGATION_FREQUENCY_IN_MILLIS;
    }

    /**
     * Sends the events of a timeslice to the controller, unless publishing is disabled.
     *
     */
    private class EventSender implements IEventSubscriber {

        /**
         * Volatile so that a change made through switchPublishingDisabled on one thread is seen by
         * the thread that calls publish.
         */
        private volatile boolean isEventPublishingDisabled;

        public EventSender(boolean isEventPublishingDisabled) {
            // Goes through the setter so that the initial state is logged as well.
            switchPublishingDisabled(isEventPublishingDisabled);
        }

        public void switchPublishingDisabled(boolean isDisabled) {
        	logger.info("Event Service is : [" + (isDisabled ? "disabled" : "enabled") + "].");
            isEventPublishingDisabled = isDisabled;
        }

        @Override
        public boolean publish(EventsForTimeslice events) {
            if (!events.hasEventsToPublish()) {
                return true;
            }

            if (isEventPublishingDisabled) {
                return true;
            }

            // A new request is built for each timeslice and stamped with the slice's end time;
            // application events are added before machine events.
            EventDataRequest request = new EventDataRequest(controllerHost, controllerPort, machineID, new Log4JLogger(logger));

            request.setTimestamp(events.getTimesliceEndTimestamp());
            request.addEvents(events.getApplicationEvents());
            request.addEvents(events.getMachineEvents());

            HttpExecutionResponse response = request.sendRequest();

            if (response.isExceptionHappened()) {
                logger.warn("Error sending event data to controller:" + response.getExceptionMessage());
                return false;
            } else {

                try {
                    // Builds a request from the response only so that a ResponseReadException
                    // shows an unreadable reply; the object is thrown away, and the failure is
                    // logged without changing the result.
                    new EventDataRequest(response, new Log4JLogger(logger));

                    if (logger.isDebugEnabled()) {
                        logger.debug("Reported events for Timeslice Ending at[" + events.getTimesliceEndTimestamp() + "]");
                    }

                } catch (ResponseReadException e) {
                    logger.warn("Error in event data response", e);
                    logger.warn("Failed to upload " + events.toString());
                }

                return true;
            }
        }

        @Override
        public boolean isReady() {
            if (machineAgent == null) {
                return false;
            }
            RegistrationChannel registrationChannel = machineAgent.getRegistrationChannel();
            if (registrationChannel == null) {
                return false;
            }

            return registrationChannel.isRegistered();
        }
    }

    /**
     * EXECUTABLE types become an ExecTask with the monitor config, and JAVA types are built by
     * JavaTaskCreator. Self-managed Java tasks also get the aggregator factory, scheduler and this
     * delegate. Any other type throws, and each cast assumes the metadata subclass matches its
     * type.
     */
    private ITask createTask(TaskMetaData taskMetaData, Map<String, String> monitorConfig) throws TaskInstantiationException {

        if (taskMetaData.getTaskType().equals(TaskType.EXECUTABLE)) {
            ExecTaskMetaData execData = (ExecTaskMetaData) taskMetaData;
            return new ExecTask(execData, monitorConfig);
        } else if (taskMetaData.getTaskType().equals(TaskType.JAVA)) {
            JavaTaskMetaData javaTaskData = (JavaTaskMetaData) taskMetaData;
            JavaTaskCreator javaTaskCreator = new JavaTaskCreator(javaTaskData);
            ITask task = javaTaskCreator.createJavaTask();
            if (task instanceof ISelfManagedTask) {
                ((ISelfManagedTask) task).init(metricService.getMetricAggregatorFactory(), scheduler, this);
            }
            return task;
        }
        throw new TaskInstantiationException("Invalid Task Type in task meta data " + taskMetaData);

    }

    public String getMachineID() {
        return machineID;
    }

    public String getControllerHost() {
        return controllerHost;
    }

    public int getControllerPort() {
        return controllerPort;
    }

    public AgentRegistrationInfo getAgentRegistrationInfo() {
        return agentRegistrationInfo;
    }

    /**
     * Returns null when no machine agent was supplied, and callers must handle that.
     */
    public String getAccountKey() {
        if (machineAgent != null) {
            return machineAgent.getAccountKey();
        }
        return null;
    }

    public IAgentScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /**
     * Simple class to hold both task and associated scheduled future
     */
    private static class PeriodicTaskRunnerInFlightState {

        private final PeriodicTaskRunner taskRunner;
        private final IAgentScheduledFuture scheduledFuture;

        public PeriodicTaskRunnerInFlightState(PeriodicTaskRunner taskRunner, IAgentScheduledFuture scheduledFuture) {

            this.taskRunner = taskRunner;
            this.scheduledFuture = scheduledFuture;
        }

        public PeriodicTaskRunner getTaskRunner() {
            return taskRunner;
        }

        /**
         * The future is cancelled with false, so a run already in progress is not interrupted; the
         * runner is then cancelled as well.
         */
        public void cancel() {
            scheduledFuture.cancel(false);
            taskRunner.cancel();
        }
    }
    
	public IMachineAgent getMachineAgent() {
		return machineAgent;
	}

	/**
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case. Host
	 * defaults to localhost, and port defaults to 8293 when the property is missing or
	 * unparseable.
	 */
	private void startMetricServlet()
	{
		if(Boolean.getBoolean("metric.http.listener"))
		{
			String host = System.getProperty("metric.http.listener.host", "localhost");
			int port = StringOperations.safeParseInteger(System.getProperty("metric.http.listener.port"), 8293);
			publisher = new MetricAndEventPublisher(metricService.getMetricReporterFactory(), eventService, machineID, host, port);
			publisher.start();
		}
	}
}
