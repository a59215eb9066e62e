/*
 * Starts and stops an agent that reports to a controller. The constructor creates the tmp and
 * controlchannel directories under the install directory, runs an AgentResolver to get the
 * controller's host, port, account and security settings, and builds the HTTP client and bootstrap
 * identity from them. init() registers a JVM shutdown hook and creates the schedulers, and start()
 * must come after it. start() then builds, in order, the request handler context, the time-skew
 * handler, the monitor manager, the one-way transport and the subclass's config manager. stop()
 * tears these down one by one, catching each failure so the later steps still run.
 */
package com.fenvetra.ee.agent.systemagent;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.common.base.Optional;
import com.fenvetra.ee.agent.AgentAccountInfoStore;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.configuration.channel.AgentConfigManager;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.AgentResolverUtil;
import com.fenvetra.ee.agent.configuration.identity.IIdentityManager;
import com.fenvetra.ee.agent.configuration.impl.AgentSchedulerManager;
import com.fenvetra.ee.agent.configuration.impl.AgentSchedulerThreadPoolExecutorFactory;
import com.fenvetra.ee.agent.resolver.AgentAccountInfo;
import com.fenvetra.ee.agent.resolver.AgentResolver;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.AgentMonitorManager;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ISystemAgentMetricSenderFactory;
import com.fenvetra.ee.agent.systemagent.config.Configuration;
import com.fenvetra.ee.agent.systemagent.handler.OneWayAgentInitializer;
import com.fenvetra.ee.agent.systemagent.handler.RequestHandlerContext;
import com.fenvetra.ee.agent.util.AgentSystemInfo;
import com.fenvetra.ee.agent.util.scrub.ISensitiveDataScrubber;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.transport.onewayagent.AgentTransport;
import com.fenvetra.ee.util.OSNameUtil;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.javaspecific.scheduler.AgentExecutorFactory;
import com.fenvetra.ee.util.javaspecific.scheduler.ExecutorFactory;
import com.fenvetra.ee.util.keystore.AsymmetricKeysStoreWrapper;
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
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NonNull;

import org.apache.logging.log4j.LogManager;

/**
 * A common base for system-agent-like agents.
 */
public abstract class Agent implements IMachineAgent {

    /**
     * Used when the controller info gives no keystore file name; it is resolved under the install
     * directory's conf folder.
     */
    private static final String DEFAULT_KEYSTORE_FILE_NAME = "cacerts.jks";
    private static final String CONTROLLER_HOST_INFO_XML = "controller-info.xml";

    private final String installDir;
    private final String tempDir;
    private final String tasksRootDir;

    /**
     * Set once at construction, so every console line this instance prints carries that same
     * timestamp.
     */
    Date date = new Date();
    SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Created by startScheduler() from init(), and set to null by stopScheduler(); volatile
     * because stop() may run on the shutdown-hook thread.
     */
    protected volatile IAgentScheduledExecutorService scheduler;
    protected volatile IAgentScheduledExecutorService monitorScheduler;

    private final IIdentityManager identityManager;
    private final Log4JLoggerFactory loggerFactory;
    private final ILogger logger;

    /**
     * Built in the constructor from the resolved controller host and port, and stays the same
     * object afterwards. It is stored in the request handler context, and the skew handler,
     * monitor manager and config manager each read it when they are built.
     */
    private final AgentIdentity bootStrapInfo;

    /**
     * The resolver's unique host identifier, captured during construction and returned by
     * getResolvedHostInfo().
     */
    private String resolvedHostInfo;

    /**
     * Taken from the resolver state and passed to OneWayAgentInitializer when start() builds the
     * transport.
     */
    private final boolean orchestrationEnabled;
    private volatile RequestHandlerContext requestHandlerContext;
    private volatile AgentTransport agentTransport;
    protected volatile AgentMonitorManager agentMonitorManager;
    private volatile AgentConfigManager configManager;

    private volatile AControllerTimeSkewHandler skewHandler;

    private volatile SimpleHttpClientWrapper httpClientWrapper;

    private volatile ControllerInfo controllerInfo;

    private String accountKey;

    /**
     * Passed unchanged to the AgentMonitorManager built in setupMonitorManager().
     */
    private final Collection<IMonitorOutputHandler> additionalOutputHandlers;

    private final String agentName;

    /**
     * Set once by init(); stop() removes it from the runtime unless the JVM is already shutting
     * down.
     */
    private volatile Thread shutDownHook;

    private ISensitiveDataScrubber sensitiveDataScrubber;

    /**
     * Handed to the AgentMonitorManager at start(), so it must be set through the setter before
     * start() or the manager receives null.
     */
    protected ISystemAgentMetricSenderFactory senderFactory;

    @Getter
    private final BootstrapConfiguration bootstrapConfiguration;

    public void setSystemAgentMetricSenderFactory(ISystemAgentMetricSenderFactory factory) {
        senderFactory = factory;
    }

    /**
     * Creates the resolver state from the install directory's controller-info.xml, adding the
     * global controller-info.xml two levels above the install directory when it exists.
     */
    public static AgentResolverUtil.AgentResolverState createDefaultAgentResolver(String absoluteInstallDir, ILogger logger) {
        // Example: install dir /opt/x/agent gives /opt/x/agent/conf/controller-info.xml. If that
        // file is missing, the process exits with -1 and no resolver state is returned.
        String controllerInfoConfigFileName = absoluteInstallDir + File.separator + "conf" + File.separator + CONTROLLER_HOST_INFO_XML;
        File controllerInfoConfigFile = new File(controllerInfoConfigFileName);
        if (!controllerInfoConfigFile.exists()) {
            logger.error("Failed to find controller host info config file:" + controllerInfoConfigFileName);
            System.exit(-1);
        }

        // The global file is optional. Without the directory or the file, only the local file is
        // resolved; with both, the two paths go in an array, local first, and the single-file
        // argument is null.
        Optional<File> globalConfigDirOpt = getGlobalConfigDir(absoluteInstallDir);
        if (!globalConfigDirOpt.isPresent()) {
            return AgentResolverUtil.getAgentResolverState(logger,
                controllerInfoConfigFileName);
        }

        File globalConfigFile = new File(globalConfigDirOpt.get(), CONTROLLER_HOST_INFO_XML);
        if (!globalConfigFile.isFile()) {
            return AgentResolverUtil.getAgentResolverState(logger,
                controllerInfoConfigFileName);
        }

        return AgentResolverUtil.getAgentResolverState(logger,
            null, new String[]{controllerInfoConfigFileName, globalConfigFile.getAbsolutePath()});
    }

    /**
     * Climbs two parents from the install directory and appends "conf". Example: /opt/x/agent
     * becomes /opt/x/conf. The result is absent if either parent is null, as for a relative single
     * name like "agent" or a path just below the root. The directory's existence is not checked
     * here; the caller checks the file.
     */
    private static Optional<File> getGlobalConfigDir(String absoluteInstallDir) {
        Optional<File> globalDirOpt = Optional.absent();

        File currentDir = new File(absoluteInstallDir);

        File firstParent = currentDir.getParentFile();
        if (firstParent == null) {
            return globalDirOpt;
        }

        File secondParent = firstParent.getParentFile();
        if (secondParent == null) {
            return globalDirOpt;
        }

        File globalConfigDir = new File(secondParent, "conf");
        globalDirOpt = Optional.of(globalConfigDir);

        return globalDirOpt;
    }

    /**
     * @param log4JLoggerFactory the logger factory placed in the request handler context.
     */
    public Agent(AgentResolverUtil.AgentResolverState agentResolverState, ILogger logger,
                 @NonNull Collection<IMonitorOutputHandler> additionalOutputHandlers,
                 @NonNull String installDir,
                 @NonNull String agentName,
                 @NonNull Log4JLoggerFactory log4JLoggerFactory,
                 @NonNull BootstrapConfiguration bootstrapConfiguration,
                 @NotNull ISensitiveDataScrubber sensitiveDataScrubber) {
        // The steps below run in a fixed order: directories, logger, identity manager, system
        // property, then resolution. Resolution comes last so that any failure ends the process
        // before the HTTP client or bootstrap identity exists.
        this.additionalOutputHandlers = additionalOutputHandlers;
        this.agentName = agentName;
        this.bootstrapConfiguration = bootstrapConfiguration;
        this.sensitiveDataScrubber = sensitiveDataScrubber;

        System.out.println(" " + format.format(date) + " " + agentName + " Install Directory :" + installDir);
        this.installDir = installDir;

        // Shares the install directory with OSNameUtil's static state before anything else uses
        // it.
        OSNameUtil.setInstallDir(installDir);

        tempDir = installDir + File.separator + "tmp";
        System.out.println(" " + format.format(date) + " " + agentName + " Temp Directory :" + tempDir);
        try {
            // mkdir() returns false, without throwing, when the directory already exists, so a
            // restart reuses the same tmp folder.
            new File(tempDir).mkdir();
        } catch (Exception e) {
            System.out.println(" " + format.format(date) + " Failed to create the " + agentName + " Temp Directory: " + tempDir + " with exception: " + e.getMessage());
            System.exit(-1);
        }

        tasksRootDir = installDir + File.separator + "controlchannel";
        System.out.println(" " + format.format(date) + " Tasks Root Directory :" + tasksRootDir);
        try {
            new File(tasksRootDir).mkdir();
        } catch (Exception e) {
            System.out.println(" " + format.format(date) + " Failed to create the Tasks Root Directory: " + tasksRootDir + " with exception " + e.getMessage());
            System.exit(-1);
        }

        this.loggerFactory = log4JLoggerFactory;

        // A null logger falls back to a Log4J logger named after the runtime subclass, so the
        // messages below always have a target.
        if (logger == null) {
            logger = new Log4JLogger(LogManager.getLogger(getClass().getName()));
        }
        this.logger = logger;

        System.out.println(" " + format.format(date) + " Redirecting all logging statements to the configured logger");
        // Taken from a static accessor; it is stored later in the handler context under
        // "Config-Manager".
        this.identityManager = Configuration.getConfigManager();

        // The version comes from the jar manifest of SystemAgent's package and is logged as null
        // when the manifest has none.
        final String version = SystemAgent.class.getPackage().getImplementationVersion();

        this.logger.info("####################################################################################");
        this.logger.info("Agent Install Directory [" + installDir + "]");
        this.logger.info("Using Agent Version [" + version + "]");
        AgentSystemInfo.logVMInfo(this.logger, sensitiveDataScrubber);

        this.logger.info(agentName+" is resolving bootstrap info....");

        // Calls an overridable method from the constructor, so a subclass override runs before the
        // subclass's own fields are initialized. It must depend only on constants or static state.
        // The result goes into a JVM-wide system property.
        createDefaultAgentValuesProperty(shouldCreateDefaultAgentValues());

        AgentIdentity bootStrapInfo = null;
        // Callers may pass null to get the default state built from the install directory's
        // controller-info.xml files.
        if (agentResolverState == null) {
            agentResolverState = createDefaultAgentResolver(installDir, this.logger);
        }
        this.orchestrationEnabled = agentResolverState.isOrchestrationEnabled();
        AgentResolver agentResolver = agentResolverState.getAgentResolver();

        try {

            boolean resolveResult;
            // Virtualization-enabled resolution uses the arguments (-1, 30000) and otherwise (1,
            // 10). A false result exits the process with -1.
            if (agentResolverState.isVirtualizationResolversEnabled()) {
                resolveResult = agentResolver.execute(-1L, 30000L);
            } else {
                resolveResult = agentResolver.execute(1L, 10L);
            }

            if (!resolveResult) {
                this.logger.warn("Could not resolve agent-controller basic configuration");
                System.exit(-1);
            }
            this.controllerInfo = agentResolver.getControllerHostInfo();
            AgentAccountInfo agentAccountInfo = agentResolver.getAgentAccountInfo();
            // Publishes the account info to the shared store before setupHttpClientWrapper(),
            // which reads isAccountSpecified() from that store.
            AgentAccountInfoStore.getInstance().setAgentAccountInfo(agentAccountInfo);

            // This must follow the controllerInfo assignment, because the wrapper's SSL, keystore
            // and client-auth settings all come from controllerInfo.
            this.httpClientWrapper = setupHttpClientWrapper();

            bootStrapInfo = new AgentIdentity(agentResolver.getControllerHostInfo().getControllerHostName(), agentResolver.getControllerHostInfo().getControllerPort());
            this.resolvedHostInfo = agentResolver.getUniqueHostIdentifier();
        } catch (InterruptedException ex) {
            this.logger.warn("Error executing agent resolver", ex);
            System.exit(-1);
        }

        // Assigned outside the try block so the final field is set on every path; interruption
        // exits the process instead of leaving it null.
        this.bootStrapInfo = bootStrapInfo;
        this.logger.info(agentName + " resolved bootstrap info!");
    }

    protected SimpleHttpClientWrapper setupHttpClientWrapper() {
        // The third argument is true only when an account is specified and the controller is SaaS.
        // The keystore may be null, and the asymmetric key store is null unless client auth is
        // enabled.
        return AControllerRequest.setupHttpClientWrapper(controllerInfo,
                logger,
                AgentAccountInfoStore.getInstance().isAccountSpecified() && controllerInfo.isSaaS(),
                getKeyStore(), getScheduler(), getAsymmetricKeysStore());
    }

    /**
     * Called last in start(), after the transport exists, with the bootstrap identity values and
     * the global scheduler that startScheduler() initialized.
     */
    protected abstract AgentConfigManager createConfigManager(String controllerHost,
                                                              int controllerPort,
                                                              String machineInstanceID,
                                                              String agentID,
                                                              IAgentScheduledExecutorService agentGlobalScheduler);

    protected ILogger getLogger() {
        return logger;
    }

    @Override
    public final SimpleHttpClientWrapper getHttpClientWrapper() {
        return this.httpClientWrapper;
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

    @Override
    public String getResolvedHostInfo() {
        return resolvedHostInfo;
    }

    public AControllerTimeSkewHandler getSkewHandler() {
        return skewHandler;
    }

    /**
     * The value is passed as its string form, "true" or "false", and set JVM-wide.
     */
    private static void createDefaultAgentValuesProperty(boolean value) {
        System.setProperty("appdynamics.agent.create.agent.info.if.missing", Boolean.toString(value));
    }

    @Override
    public IAgentScheduledExecutorService getScheduler() {
        return scheduler;
    }

    /**
     * Changes the shared bootstrap identity in place. Call it before start(), because the skew
     * handler and monitor manager copy the machine instance ID when they are built.
     */
    @Override
    public void setBootstrapMachineInstanceID(String machineID) {
        bootStrapInfo.setMachineInstanceID(machineID);
    }

    @Override
    public void start() {
        logger.info("Starting " + agentName + "....");
        try {
            startServices();
        } catch (Exception e) {
            logger.error("Error Starting " + agentName, e);
            System.exit(-1);
        }
        logger.info("Started AppDynamics " + agentName + " Successfully.");
        System.out.println(" " + format.format(date) + " Started AppDynamics " + agentName + " Successfully.");
    }

    /**
     * The order matters: the context must exist before the skew handler is stored in it and before
     * the monitor manager receives it. The transport needs the monitor manager, and the config
     * manager comes last.
     */
    protected void startServices() throws Exception {
        setupHandlerContext();
        skewHandler = setupTimeSkewHandler();
        requestHandlerContext.setAttribute("skew-handler", skewHandler);
        setupMonitorManager();
        // The orchestration check override is read from the system property
        // "orchestration-check-override"; Boolean.getBoolean gives false when it is unset.
        agentTransport = new OneWayAgentInitializer(bootStrapInfo, controllerInfo, agentMonitorManager, requestHandlerContext, orchestrationEnabled, logger, Boolean.getBoolean("orchestration-check-override")).setup();
        setupConfigurationManager();
    }

    protected AControllerTimeSkewHandler setupTimeSkewHandler() throws Exception {
        // A subclass overriding areServicesDisabledOnStartup() decides whether this handler starts
        // out disabled.
        boolean isServiceDisabledByDefault = areServicesDisabledOnStartup();
        final AControllerTimeSkewHandler skewHandler = new SystemAgentControllerTimeSkewHandler(new Log4JLogger(LogManager.getLogger("com.fenvetra.ControllerTimeSkewHandler")),
                                                                                                bootStrapInfo.getControllerHost(), bootStrapInfo.getControllerPort(), bootStrapInfo.getMachineInstanceID(), isServiceDisabledByDefault);
        // run this handler once before scheduling it
        skewHandler.run();

        // Both the initial delay and the period are 5 × 60 × 1000 = 300000 ms, so the second run
        // comes five minutes after the synchronous one. This needs scheduler to be non-null, so
        // init() must have run.
        scheduler.scheduleWithFixedDelay(skewHandler, 5 * 60 * 1000, 5 * 60 * 1000, AgentTimeUnit.MILLISECONDS);
        return skewHandler;
    }

    private void setupConfigurationManager() {
        String controllerHost = this.bootStrapInfo.getControllerHost();
        int controllerPort = this.bootStrapInfo.getControllerPort();
        String machineInstanceID = this.bootStrapInfo.getMachineInstanceID();
        String agentID = this.bootStrapInfo.getAgentID();
        // Uses the global scheduler that startScheduler() registered through
        // AgentSchedulerManager.init(), not this instance's scheduler field.
        IAgentScheduledExecutorService agentGlobalScheduler = AgentSchedulerManager.getAgentGlobalScheduler();

        this.configManager = createConfigManager(controllerHost, controllerPort, machineInstanceID, agentID, agentGlobalScheduler);
        logger.info("Configuration manager successfully configured");
    }

    protected void startScheduler() {
        // Pool sizes come from the system properties machine.agent.scheduler.pool.size (default 2)
        // and machine.agent.monitor.scheduler.pool.size (default 4).
        int corePoolSize = Integer.getInteger("machine.agent.scheduler.pool.size", 2);
        logger.info("Creating machine agent scheduler, pool size: " + corePoolSize);
        NamedThreadFactory threadFactory = new NamedThreadFactory("Agent-Scheduler");
        this.scheduler = ExecutorFactory.newScheduledThreadPool(corePoolSize, threadFactory, logger);

        corePoolSize = Integer.getInteger("machine.agent.monitor.scheduler.pool.size", 4);
        logger.info("Creating machine agent monitor scheduler, pool size: " + corePoolSize);
        threadFactory = new NamedThreadFactory("Agent-Monitor-Scheduler");
        this.monitorScheduler = ExecutorFactory.newScheduledThreadPool(corePoolSize, threadFactory, logger);
        AgentExecutorFactory agentExecutorFactory = new AgentExecutorFactory();
        AgentSchedulerThreadPoolExecutorFactory schedulerThreadPoolExecutorFactory = new AgentSchedulerThreadPoolExecutorFactory(agentExecutorFactory);
        // Sets up the global scheduler manager that setupConfigurationManager() later asks for,
        // and that stop() shuts down.
        AgentSchedulerManager.init(logger, schedulerThreadPoolExecutorFactory);
        logger.info("Started Agent Schedulers");
    }

    /**
     * Each attribute stores the value held at this moment under a fixed string key, so the
     * schedulers must already exist. Consumers look the values up by these exact keys.
     */
    private void setupHandlerContext() throws Exception {
        this.requestHandlerContext = new RequestHandlerContext();

        this.requestHandlerContext.setAttribute("Agent-Install-Dir", installDir);
        this.requestHandlerContext.setAttribute("Agent-Scheduler", scheduler);
        this.requestHandlerContext.setAttribute("Agent-Monitor-Scheduler", monitorScheduler);
        this.requestHandlerContext.setAttribute("Config-Manager", this.identityManager);
        this.requestHandlerContext.setAttribute("Agent-Identity", this.bootStrapInfo);
        this.requestHandlerContext.setAttribute("Agent-Logger-Factory", loggerFactory);
        this.requestHandlerContext.setAttribute("Agent-Temp-Dir", this.tempDir);
        this.requestHandlerContext.setAttribute("Agent-Tasks-Root-Dir", this.tasksRootDir);

        if (logger.isDebugEnabled()) {
            logger.debug("Set up request handler context ->" + requestHandlerContext.getAttributeMap() );
        }
    }

    private void setupMonitorManager() throws Exception {
        agentMonitorManager = new AgentMonitorManager(bootStrapInfo.getMachineInstanceID(), bootStrapInfo.getControllerHost(), bootStrapInfo.getControllerPort(), requestHandlerContext, this, additionalOutputHandlers, senderFactory);
        logger.info("Set up agent monitor manager");
    }

    /**
     * Each non-null component is shut down and then set to null. A second call, such as the
     * shutdown hook running after an explicit stop, skips the parts already released.
     */
    @Override
    public void stop() {
        logger.info("Stopping " + agentName + "....");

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
        try {
            logger.info("Shutting down agent scheduler manager");
            AgentSchedulerManager.shutdownNow();
            logger.info("Shutting down agent scheduler manager");
        } catch (Exception e) {
            logger.error("Error stopping agent scheduler manager", e);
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

        // The per-instance schedulers stop after the transport and monitor manager, so those
        // components shut down while their scheduled tasks can still be cancelled cleanly.
        stopScheduler();

        stopMonitorScheduler();

        // When stop() runs from the hook itself, the JVM is already shutting down and
        // removeShutdownHook throws IllegalStateException, which is only traced here.
        if (shutDownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutDownHook);
            } catch (IllegalStateException e) {
                logger.trace("Already shutting down. Can't remove shutdown hook.");
            }
        }

        logger.info(agentName + " Stopped!");
    }

    /**
     * Synchronized with stopScheduler() on this instance, so a stop from the hook and one from a
     * caller cannot both shut down and null the same field.
     */
    private synchronized void stopMonitorScheduler() {
        if (monitorScheduler != null) {
            logger.info("Shutting down monitor scheduler");
            try {
                monitorScheduler.shutdownNow();
            } catch (Exception e) {
                logger.warn("Failed to shut down monitor scheduler.", e);
            }
            logger.debug("Stopped monitor scheduler");
            monitorScheduler = null;
        }
    }

    protected synchronized void stopScheduler() {
        if (scheduler != null) {
            logger.info("Shutting down scheduler");
            try {
                scheduler.shutdownNow();
            } catch (Exception e) {
                logger.warn("Error stopping scheduler", e);
            }
            logger.info("Stopped scheduler");
            scheduler = null;
        }
    }

    /**
     * With SSL enabled, the keystore is read with the controller's password; if that branch
     * throws, it falls back to reading the same file without a password. With SSL off, it reads
     * without a password straight away.
     */
    protected KeyStore getKeyStore() {
        String configDir = installDir + File.separator + "conf";
        try {
            if (controllerInfo.isSslEnabled()) {
                String clearTextKeystorePassword = controllerInfo.getKeystorePassword();
                return getKeyStore(controllerInfo.getResolvedKeystoreFileName(), configDir, clearTextKeystorePassword);
            }
        } catch (Exception ex) {
            logger.warn("Error executing getKeyStore()", ex);
        }
        return getKeyStore(controllerInfo.getResolvedKeystoreFileName(), configDir);
    }

    private KeyStore getKeyStore(String fileName, String configDir) {
        return getKeyStore(fileName, configDir, null);
    }

    /**
     * An empty name becomes cacerts.jks, giving for example <install>/conf/cacerts.jks. Returns
     * null when the file is absent or any Throwable occurs, so callers must accept a null
     * keystore.
     */
    private KeyStore getKeyStore(String fileName, String configDir, String password) {
        if (StringOperations.isEmpty(fileName)) fileName = DEFAULT_KEYSTORE_FILE_NAME;
        fileName = configDir + File.separator + fileName;
        KeyStore returnValue = null;
        try {
            returnValue = KeyStoreReader.readKeyStoreFile(fileName, password);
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

    protected AsymmetricKeysStoreWrapper getAsymmetricKeysStore() {
        String configDir = installDir + File.separator + "conf";
        AsymmetricKeysStoreWrapper asymmetricKeysStore = null;
        // Returns null when client auth is off. When it is on, any construction failure becomes an
        // IllegalStateException, which propagates out of the constructor through
        // setupHttpClientWrapper().
        if (controllerInfo.isSslClientAuthEnabled()) {
            try {
                asymmetricKeysStore = new AsymmetricKeysStoreWrapper(configDir, controllerInfo.getAsymmetricKeysStoreFilename(), controllerInfo.getAsymmetricKeysStorePassword(),
                        controllerInfo.getAsymmetricKeyPassword(), controllerInfo.getAsymmetricKeyAlias());
            } catch (Exception allExceptions) {
                throw new IllegalStateException("Failed to initialize AsymmetricKeysStore for ClientAuthentication. ", allExceptions);
            }
        }
        return asymmetricKeysStore;
    }

    /**
     * Adds the hook only once, but each call runs startScheduler() again and replaces both
     * scheduler fields.
     */
    public void init() {
        if (shutDownHook == null) {
            shutDownHook = new Thread() {
                @Override
                public void run() {
                    // The anonymous thread calls the outer instance's stop(), so a JVM exit
                    // releases the same resources as an explicit stop.
                    Agent.this.stop();
                }
            };
            Runtime.getRuntime().addShutdownHook(shutDownHook);
        }
        startScheduler();
    }

    /**
     * Read from the constructor; overrides returning true set the system property to "true".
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

    /**
     * Casts to SystemAgentControllerTimeSkewHandler, so it needs start() to have run with the
     * default setupTimeSkewHandler(). Before start() the handler is null and the call throws a
     * NullPointerException; an override returning another type causes a ClassCastException.
     */
    public void switchDisabled(boolean isDisabled) {
        logger.info("Agent is now: [" + (isDisabled ? "disabled" : "enabled") + "].");
        SystemAgentControllerTimeSkewHandler skewHandler = (SystemAgentControllerTimeSkewHandler)getSkewHandler();
        skewHandler.switchDisabled(isDisabled);
    }

    /**
     * setupTimeSkewHandler() reads this once during start() to choose whether the skew handler
     * begins disabled.
     */
    @Override
    public boolean areServicesDisabledOnStartup() {
        return false;
    }
}
