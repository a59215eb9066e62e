/*
 * Base lifecycle for a machine agent process. The constructor finds the install directory, creates
 * its tmp and controlchannel subdirectories and sets up logging. It then runs the agent resolver
 * to get controller, account and registration data, and configures the shared HTTP client, with a
 * keystore when SSL is on. init adds a shutdown hook and calls scheduleRegistration, which builds
 * the schedulers and a registration channel and queues registration at once. start then runs
 * startServices, which builds the skew handler, monitor manager, transport, re-registration task
 * and config manager only if registration was scheduled first. stop clears these again, each step
 * guarded separately.
 */
package com.fenvetra.ee.agent.systemagent;

import com.fenvetra.ee.agent.AgentAccountInfoStore;
import com.fenvetra.ee.agent.SystemInfo;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.configuration.AgentSchedulerManager;
import com.fenvetra.ee.agent.configuration.channel.AgentConfigManager;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.AgentResolverUtil;
import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.resolver.AgentAccountInfo;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.resolver.AgentResolver;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.config.Configuration;
import com.fenvetra.ee.agent.systemagent.handler.OneWayAgentInitializer;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.transport.onewayagent.AgentTransport;
import com.fenvetra.ee.util.OSNameUtil;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.keystore.KeyStoreReader;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.log4j.Log4JLoggerFactory;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Collections;

import javax.validation.constraints.NotNull;

import org.apache.log4j.Logger;

public abstract class Agent implements IMachineAgent {

    /**
     * Used by getKeyStore when the resolver gives no keystore name; it is resolved under the
     * install directory's conf folder.
     */
    private static final String DEFAULT_KEYSTORE_FILE_NAME = "cacerts.jks";

    public static final String DEFAULT_METRIC_SERVLET_HOST = "localhost";
    public static final int DEFAULT_METRIC_SERVLET_PORT = 8293;
    /**
     * Pairs of encoded sequence and literal text, applied in this order by
     * resolveInstallDirectoryFromJar. "%25" comes last so a decoded percent is not decoded again:
     * "%2520" matches none of the first three, then becomes "%20" and stays that way.
     */
    private static String[][] URL_REPLACE_STRINGS = {
            {"%20", " "},
            {"%22", "\""},
            {"%5C", "\\"},
            {"%25", "%"}
    };
    /**
     * Install root; every other path here is built under it, e.g. tempDir is installDir + "/tmp"
     * and tasksRootDir is installDir + "/controlchannel".
     */
    private final String installDir;
    private final String tempDir;
    private final String tasksRootDir;
    /**
     * Null until startScheduler runs inside scheduleRegistration; stop sets it back to null after
     * shutdownNow succeeds.
     */
    private volatile IAgentScheduledExecutorService scheduler;
    private volatile IAgentScheduledExecutorService monitorScheduler;
    private final IIdentityManager identityManager;
    private final Log4JLoggerFactory loggerFactory;
    private final ILogger logger;
    /**
     * Holds controller host and port from the resolver; the machine instance ID is added later
     * through setBootstrapMachineInstanceID and read by startServices.
     */
    private final AgentIdentity bootStrapInfo;
    private final String agentVersion;
    private String resolvedHostInfo;
    private AgentRegistrationInfo agentRegistrationInfo;
    private final boolean orchestrationEnabled;
    private volatile RequestHandlerContext requestHandlerContext;
    private volatile AgentTransport agentTransport;
    protected volatile AgentMonitorManager agentMonitorManager;
    protected volatile RegistrationChannel registrationChannel;
    /**
     * Set only at the end of scheduleRegistration; startServices skips everything but the handler
     * context while it is false.
     */
    private volatile boolean registrationScheduled;
    private volatile AgentConfigManager configManager;
    private volatile AControllerTimeSkewHandler skewHandler;
    private volatile ControllerInfo controllerInfo;
    private String accountKey;
    /**
     * Passed unchanged to the AgentMonitorManager built in setupMonitorManager.
     */
    private final Collection<IMonitorOutputHandler> additionalOutputHandlers;

    /**
     * Reads installDir/conf/controller-info.xml for the named agent and ends the process with
     * status -1 if that file is absent.
     */
    public static AgentResolverUtil.AgentResolverState createDefaultAgentResolver(String name, ILogger logger) {
        String identityConfigFile = resolveInstallDirectory(name) + File.separator + "conf" +
                File.separator + "controller-info.xml";
        if (!new File(identityConfigFile).exists()) {
            logger.error("Failed to find controller host info config file:" + identityConfigFile);
            System.exit(-1);
        }

        return AgentResolverUtil.getAgentResolverState(logger, identityConfigFile);
    }

    public Agent(AgentResolverUtil.AgentResolverState agentResolverState,
                 ILogger log4JLogger, @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers) {
        this.additionalOutputHandlers = additionalOutputHandlers;
        // getName is called during construction, so a subclass's getName runs before that
        // subclass's own fields are initialised and must not rely on them.
        String installDir = resolveInstallDirectory(getName());
        System.out.println(getName() + " Install Directory :" + installDir);
        this.installDir = installDir;
        OSNameUtil.setInstallDir(installDir);
        this.tempDir = this.installDir + File.separator + "tmp";
        System.out.println(getName() + " Temp Directory :" + this.tempDir);
        try {
            // File.mkdir reports an existing or uncreatable directory by returning false rather
            // than throwing; only an exception thrown here ends the process.
            new File(tempDir).mkdir();
        } catch (Exception e) {
            System.out.println("Failed to create the " + getName() + " Temp Directory: " + tempDir);
            e.printStackTrace();
            System.exit(-1);
        }
        this.tasksRootDir = this.installDir + File.separator + "controlchannel";
        System.out.println("Tasks Root Directory :" + this.tasksRootDir);
        try {
            new File(tasksRootDir).mkdir();
        } catch (Exception e) {
            System.out.println("Failed to create the Tasks Root Directory: " + tasksRootDir);
            e.printStackTrace();
            System.exit(-1);
        }
        String loggingConfigFile = this.installDir + File.separator +
                Configuration.LOGGING_CONFIG_DIRECTORY + File.separator + "log4j.xml";
        Log4JLoggerFactory loggerFactory = null;
        // Set before the logger factory loads log4j.xml, so the appender already has the log
        // directory when logging starts.
        SystemAgentLogAppender.setAgentLogDir(this.installDir);
        try {
            loggerFactory = new Log4JLoggerFactory(loggingConfigFile);
        } catch (Exception e) {
            System.out.println("Failed to set up logging from config file: " + loggingConfigFile);
            e.printStackTrace();
            System.exit(-1);
        }

        System.out.println("Logger Configuration :" + loggingConfigFile);
        this.loggerFactory = loggerFactory;
        // With no logger supplied, one named after the runtime subclass is created.
        if(log4JLogger == null){
            log4JLogger = new Log4JLogger(Logger.getLogger(getClass().getName()));
        }
        this.logger = log4JLogger;

        System.out.println("Redirecting all logging statements to the configured logger");
        identityManager = Configuration.getConfigManager();

        // Taken from the Implementation-Version in the package manifest; getImplementationVersion
        // returns null when that entry is not available.
        String version = SystemAgent.class.getPackage().getImplementationVersion();
        logger.info("####################################################################################");
        logger.info("Agent Install Directory ["+installDir+"]");
        logger.info("Using Agent Version ["+version+"]");
        this.agentVersion = version;

        SystemInfo.logVMInfo(logger);

        logger.info(getName() + " is resolving bootstrap info....");
        //For agents that do not create default 'hostname' + '.' + 'agent-name'
        //make sure to override the 'shouldCreateDefaultAgentValues' method
        createDefaultAgentValuesProperty(shouldCreateDefaultAgentValues());

        AgentIdentity bootStrapInfo = null;

        // A null state means the resolver is built from the default controller-info.xml.
        if (agentResolverState == null) {
            agentResolverState = createDefaultAgentResolver(getName(), logger);
        }
        this.orchestrationEnabled = agentResolverState.isOrchestrationEnabled();

        AgentResolver agentResolver = agentResolverState.getAgentResolver();
        boolean resolveResult;
        try {
            if (agentResolverState.isVirtualizationResolversEnabled()) {
                resolveResult = agentResolver.execute(-1, 30 * 1000);
            } else {
                resolveResult = agentResolver.execute(1, 10L);
            }

            // A failed resolve exits with -1, so everything assigned in the else branch is set
            // only on success.
            if (!resolveResult) {
                logger.warn("Could not resolve agent-controller basic configuration");
                System.exit(-1);
            } else {
                //setup account params here
                AgentAccountInfo agentAccountInfo = agentResolver.getAgentAccountInfo();
                // Stored before the HTTP client is set up, because that setup reads
                // isAccountSpecified from this store.
                AgentAccountInfoStore.getInstance().setAgentAccountInfo(agentAccountInfo);

                controllerInfo = agentResolver.getControllerHostInfo();
                String configDir = installDir + File.separator + "conf";
                KeyStore keyStore = null;
                // A keystore is loaded only for SSL; getKeyStore may still return null, and that
                // null is passed to the client setup.
                if (controllerInfo.isSslEnabled()) {
                    keyStore = getKeyStore(controllerInfo.getResolvedKeystoreFileName(), configDir);
                }

                // The third argument is true only when an account is specified and the controller
                // is SaaS.
                AControllerRequest.setupHttpClientWrapper(agentResolver.getControllerHostInfo(),
                        logger, AgentAccountInfoStore.getInstance().isAccountSpecified() &&
                        controllerInfo.isSaaS(), keyStore);
                // Only host and port are known here; the machine instance ID is filled in later on
                // this same object.
                bootStrapInfo = new AgentIdentity(agentResolver.getControllerHostInfo().getControllerHostName(),
                        agentResolver.getControllerHostInfo().getControllerPort());
                resolvedHostInfo = agentResolver.getUniqueHostIdentifier();
                agentRegistrationInfo = agentResolver.getAgentRegistrationInfo();
            }
        } catch (InterruptedException e) {
            logger.warn("Error executing agent resolver", e);
            System.exit(-1);
        }


        // Assigned through a local because the compiler does not know System.exit never returns,
        // so the final field must be set exactly once, outside the try.
        this.bootStrapInfo = bootStrapInfo;

        logger.info(getName() + " resolved bootstrap info!");
    }

    /**
     * Same as the main constructor, with no extra monitor output handlers.
     */
    public Agent(AgentResolverUtil.AgentResolverState agentResolverState, ILogger log4JLogger) {
        this(agentResolverState, log4JLogger, Collections.emptyList());
    }

    /**
     * Called by setupConfigurationManager as the last step of startServices, with the global
     * scheduler from AgentSchedulerManager rather than this agent's own scheduler.
     */
    protected abstract AgentConfigManager createConfigManager(String controllerHost, int controllerPort,
                                                              String machineInstanceID,
                                                              IAgentScheduledExecutorService scheduler);

    /**
     * The singularity.install.dir system property wins; otherwise the parent of the code location
     * is used, e.g. "/opt/my%20agent/agent.jar" gives "/opt/my agent". If both give null, a
     * RuntimeException is thrown.
     */
    public static String resolveInstallDirectory(String name) {
        String installDir = System.getProperty("singularity.install.dir");
        if (installDir == null) {
            installDir = resolveInstallDirectoryFromJar(name);
        }
        if (installDir == null) {
            throw new RuntimeException("No Install Directory specified");
        }
        return installDir;
    }

    protected ILogger getLogger() {
        return logger;
    }

    protected AgentRegistrationInfo getAgentRegistrationInfo() {
        return agentRegistrationInfo;
    }

    protected AgentConfigManager getConfigManager() {
        return configManager;
    }

    public AgentMonitorManager getAgentMonitorManager() {
        return agentMonitorManager;
    }

    protected AgentIdentity getBootStrapInfo() {
        return bootStrapInfo;
    }

    public String getInstallDir() {
        return installDir;
    }

    protected ControllerInfo getControllerInfo() {
        return controllerInfo;
    }

    public String getResolvedHostInfo() {
        return resolvedHostInfo;
    }

    public String getAgentVersion() {
        return agentVersion;
    }

    protected AControllerTimeSkewHandler getSkewHandler() {
        return skewHandler;
    }

    protected boolean isRegistrationScheduled() {
        return registrationScheduled;
    }

    /**
     * Publishes the flag as the string "true" or "false" in a system property; with the default
     * shouldCreateDefaultAgentValues it is "false".
     */
    private static void createDefaultAgentValuesProperty(boolean value) {
        System.setProperty("appdynamics.agent.create.agent.info.if.missing", Boolean.toString(value));
    }

    /**
     * Any exception is printed and yields null, which resolveInstallDirectory turns into a
     * RuntimeException.
     */
    private static String resolveInstallDirectoryFromJar(String name) {
        try {
            String agentJarFileLocation = Agent.class
                    .getProtectionDomain()
                    .getCodeSource().getLocation().getFile();
            //if a percent sign is present anywhere in the path, it will be URL encoded
            for (String[] nextReplaceStrings : URL_REPLACE_STRINGS) {
                agentJarFileLocation = agentJarFileLocation.replace(nextReplaceStrings[0], nextReplaceStrings[1]);
            }
            // When the code runs from a jar this is the jar's folder; getParent returns null for a
            // path with no parent.
            String resolvedInstallDir = new File(agentJarFileLocation).getParent();
            System.out.println("[" + name + "] Resolved install dir location :" + resolvedInstallDir);
            return resolvedInstallDir;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Valid only after startServices has created the monitor manager and before stop clears it; at
     * other times the field is null.
     */
    @Override
    public void addMachineAgentEvent(MachineEventData eventData) {
        agentMonitorManager.addMachineAgentEvent(eventData);
    }

    @Override
    public IAgentScheduledExecutorService getScheduler() {
        return scheduler;
    }

    @Override
    public void setBootstrapMachineInstanceID(String machineID) {
        // Changes the shared AgentIdentity in place; it must be set before startServices, which
        // passes getMachineInstanceID to the skew handler, monitor manager and config manager.
        bootStrapInfo.setMachineInstanceID(machineID);
    }

    /**
     * The agent type is fixed to MACHINE_AGENT here whatever getAgentType returns; only the
     * disabled-on-start flag depends on the subclass.
     */
    protected RegistrationChannel createRegistrationChannel() {
        boolean isServiceDisabledByDefault = areServicesDisabledOnStartup();
        return new RegistrationChannel(bootStrapInfo.getControllerHost(),
                bootStrapInfo.getControllerPort(),
                resolvedHostInfo,
                agentRegistrationInfo,
                AgentType.MACHINE_AGENT,
                installDir,
                agentVersion,
                null,
                isServiceDisabledByDefault,
                new Log4JLogger(Logger.getLogger("com.fenvetra.CONFIG.RegistrationChannel")));
    }

    /**
     * Each call creates new schedulers and a new channel, and the registration task is queued with
     * zero delay on the new scheduler. The flag is set only after scheduling succeeds; init passes
     * a null ticket.
     */
    @Override
    public void scheduleRegistration(ReregisterNodeTicket ticket) {
        startScheduler();
        logger.info("Scheduling " + getName() + " Registration ....");
        registrationChannel = createRegistrationChannel();
        SystemAgentRegistrationTask registrationTask =
                new SystemAgentRegistrationTask(this, registrationChannel, logger, ticket);
        scheduler.schedule(registrationTask, 0, AgentTimeUnit.MILLISECONDS);
        this.registrationScheduled = true;
    }

    /**
     * Any exception from startServices is logged and ends the process with -1, which also triggers
     * the shutdown hook added in init.
     */
    @Override
    public void start() {
        logger.info("Starting " + getName() + "....");
        try {
            startServices();
        } catch (Exception e) {
            logger.error("Error Starting " + getName(), e);
            System.exit(-1);
        }
        logger.info("Started AppDynamics " + getName() + " Successfully.");
        System.out.println("Started AppDynamics " + getName() + " Successfully.");

    }

    /**
     * The handler context is always built, but the scheduler it records is null unless
     * scheduleRegistration has already run.
     */
    protected void startServices() throws Exception {
        setupHandlerContext();
        if (registrationScheduled) {
            boolean isServiceDisabledByDefault = areServicesDisabledOnStartup();
            skewHandler = new SystemAgentControllerTimeSkewHandler(
                    new Log4JLogger(Logger.getLogger("com.fenvetra.ControllerTimeSkewHandler")),
                    bootStrapInfo.getControllerHost(),
                    bootStrapInfo.getControllerPort(),
                    bootStrapInfo.getMachineInstanceID(),
                    isServiceDisabledByDefault);
            // Run once on the calling thread before the periodic schedule, which first fires after
            // 300000 ms (5 minutes) and then every 5 minutes.
            skewHandler.run();
            scheduler.scheduleWithFixedDelay(skewHandler, 300000L,
                    300000L,
                    AgentTimeUnit.MILLISECONDS);
            requestHandlerContext.setAttribute("skew-handler", skewHandler);
            // The monitor manager must exist before the transport, which receives it.
            setupMonitorManager();
            // Boolean.getBoolean is true only when the system property
            // orchestration-check-override is set to "true", ignoring case.
            agentTransport = new OneWayAgentInitializer(bootStrapInfo, controllerInfo, agentMonitorManager,
                    requestHandlerContext, orchestrationEnabled, logger, Boolean.getBoolean("orchestration-check-override")).setup();
            setupAgentReregistrationTask();
            setupConfigurationManager();
        }
    }

    private void setupConfigurationManager() {
        String controllerHost = bootStrapInfo.getControllerHost();
        int controllerPort = bootStrapInfo.getControllerPort();
        String machineInstanceID = bootStrapInfo.getMachineInstanceID();
        IAgentScheduledExecutorService agentGlobalScheduler = AgentSchedulerManager.getAgentGlobalScheduler();
        configManager = createConfigManager(controllerHost, controllerPort, machineInstanceID, agentGlobalScheduler);
        logger.info("Configuration manager successfully configured");
    }

    /**
     * Pool sizes default to 2 for the agent scheduler and 4 for the monitor scheduler.
     * Integer.getInteger falls back to these defaults when a property is missing or not a number;
     * e.g. -Dmachine.agent.scheduler.pool.size=3 gives 3 threads.
     */
    private void startScheduler() {
        int corePoolSize =
                Integer.getInteger("machine.agent.scheduler.pool.size", 2);
        logger.info("Creating machine agent scheduler, pool size: " + corePoolSize);
        NamedThreadFactory threadFactory = new NamedThreadFactory("Agent-Scheduler");
        scheduler =
                ExecutorFactory.newScheduledThreadPool(corePoolSize, threadFactory, logger);

        corePoolSize = Integer.getInteger("machine.agent.monitor.scheduler.pool.size", 4);
        logger.info("Creating machine agent monitor scheduler, pool size: " + corePoolSize);
        threadFactory = new NamedThreadFactory("Agent-Monitor-Scheduler");
        monitorScheduler =
                ExecutorFactory.newScheduledThreadPool(corePoolSize, threadFactory, logger);
        // Prepares the global scheduler that setupConfigurationManager fetches later in
        // startServices.
        AgentSchedulerManager.init(logger);
        logger.info("Started Agent Schedulers");
    }

    /**
     * First runs 60 s after setup and then 60 s after each run ends, using the channel built in
     * scheduleRegistration.
     */
    protected void setupAgentReregistrationTask() {
        SystemAgentReregistrationTask reregistrationTask =
                new SystemAgentReregistrationTask(this, registrationChannel, logger);
        scheduler.scheduleWithFixedDelay(reregistrationTask, 60, 60, AgentTimeUnit.SECONDS);
        logger.info("Set up agent re-registration task");
    }

    /**
     * Request handlers read these values by string key, so renaming a key breaks every reader. The
     * values are captured now, so a scheduler created later would not appear here.
     */
    private void setupHandlerContext() throws Exception {
        requestHandlerContext = new RequestHandlerContext();
        requestHandlerContext.setAttribute("Agent-Install-Dir", installDir);
        requestHandlerContext.setAttribute("Agent-Scheduler", scheduler);
        requestHandlerContext.setAttribute("Agent-Monitor-Scheduler", monitorScheduler);
        requestHandlerContext.setAttribute("Config-Manager", identityManager);
        requestHandlerContext.setAttribute("Agent-Identity", bootStrapInfo);
        requestHandlerContext.setAttribute("Agent-Logger-Factory", loggerFactory);
        requestHandlerContext.setAttribute("Agent-Temp-Dir", tempDir);
        requestHandlerContext.setAttribute("Agent-Tasks-Root-Dir", tasksRootDir);
        if (logger.isDebugEnabled()) {
            logger.debug("Set up request handler context ->" + requestHandlerContext.getAttributeMap());
        }
    }

    /**
     * The agent passes itself in, so the manager can call back into it.
     */
    private void setupMonitorManager() throws Exception {
        agentMonitorManager = new AgentMonitorManager(bootStrapInfo.getMachineInstanceID(),
                bootStrapInfo.getControllerHost(), bootStrapInfo.getControllerPort(),
                requestHandlerContext, agentRegistrationInfo, this, additionalOutputHandlers);
        logger.info("Set up agent monitor manager");

    }

    /**
     * Returning false keeps the global AgentSchedulerManager running when this agent stops.
     */
    protected boolean isShutdownSchedulerManager(){
        return true;
    }

    /**
     * Order: transport, agent scheduler, global scheduler manager, then monitor manager. A failure
     * is logged and does not stop the later steps, and a field is nulled only after its shutdown
     * succeeds. A second call, e.g. from the shutdown hook, skips the nulled parts.
     */
    @Override
    public void stop() {
        logger.info("Stopping " + getName() + "....");
        if (agentTransport != null) {
            try {
                logger.info("Shutting down agent transport");
                agentTransport.shutdown();
                logger.info("Stopped agent transport");
                agentTransport = null;
            } catch (Exception e) {
                logger.error("Error stopping agent transport", e);
            }
        }
        if (scheduler != null) {
            try {
                logger.info("Shutting down scheduler");
                scheduler.shutdownNow();
                logger.info("Stopped scheduler");
                scheduler = null;
            } catch (Exception e) {
                logger.error("Error stopping scheduler", e);
            }
        }

        if(isShutdownSchedulerManager()){
            try {
                logger.info("Shutting down agent scheduler manager");
                AgentSchedulerManager.shutdownNow();
                logger.info("Shutting down agent scheduler manager");
            } catch (Exception e) {
                logger.error("Error stopping agent scheduler manager", e);
            }
        }


        if (agentMonitorManager != null) {
            try {
                logger.info("Shutting down agent monitor manager");
                agentMonitorManager.shutdown();
                logger.info("Stopped agent monitor manager");
                agentMonitorManager = null;
            } catch (Exception e) {
                logger.error("Error stopping agent monitor manager", e);
            }
        }
        registrationChannel = null;
        logger.info(getName() + " Stopped!");
    }

    /**
     * An empty name becomes "cacerts.jks", read from configDir, e.g. conf/cacerts.jks. A missing
     * file is logged at info and any other throwable at error; in both cases null is returned.
     */
    private KeyStore getKeyStore(String fileName, String configDir) {
        if (StringOperations.isEmpty(fileName)) {
            fileName = DEFAULT_KEYSTORE_FILE_NAME;
        }

        fileName = configDir + File.separator + fileName;

        KeyStore returnValue = null;
        try {
            returnValue = KeyStoreReader.readKeyStoreFile(fileName);
            if (logger.isDebugEnabled()) {
                logger.debug("Keystore file " + fileName + " was successfully read");
            }
        } catch (FileNotFoundException e) {
            logger.info("Keystore file " + fileName + " was not found");
        } catch (Throwable t) {
            logger.error("Exception: " + t.toString() + " caught trying to read keystore file", t);
        }

        return returnValue;
    }

    /**
     * Must run before start: the scheduleRegistration call sets the flag that lets startServices
     * build the monitoring services. The hook calls stop when the JVM exits.
     */
    public void init() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                Agent.this.stop();
            }
        });
        scheduleRegistration(null);
    }

    /**
     * Result is written to a system property by createDefaultAgentValuesProperty during
     * construction; override to return true.
     */
    protected boolean shouldCreateDefaultAgentValues() {
        return false;
    }


    @Override
    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    @Override
    public String getAccountKey() {
        return accountKey;
    }

    @Override
    public RegistrationChannel getRegistrationChannel() {
        return registrationChannel;
    }


    /**
     * Needs the channel from scheduleRegistration and the skew handler from startServices. Both
     * are null before those run, and the cast requires the handler that startServices creates.
     */
    public void switchDisabled(boolean isDisabled){
        logger.info("Agent is now: [" + (isDisabled? "disabled":"enabled") + "].");

        registrationChannel.switchReregistrationCheckDisabled(isDisabled);

        SystemAgentControllerTimeSkewHandler skewHandler =
                (SystemAgentControllerTimeSkewHandler)this.getSkewHandler();
        skewHandler.switchDisabled(isDisabled);
    }

    /**
     * True only when getAgentType reports MACHINE_AGENT, in which case the skew handler and
     * registration channel start disabled.
     */
    @Override
    public boolean areServicesDisabledOnStartup(){
        return supportsHotDisable();
    }

    private boolean supportsHotDisable(){
        AgentType agentType = this.getAgentType();
        return agentType == AgentType.MACHINE_AGENT;
    }
}
