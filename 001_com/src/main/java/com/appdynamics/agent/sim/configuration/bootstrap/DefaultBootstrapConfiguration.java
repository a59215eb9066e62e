package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.agent.sim.docker.DockerUtils;
import com.appdynamics.voltron.utils.overrides.OverrideByEnvironmentVariable;
import com.appdynamics.voltron.utils.overrides.OverrideBySystemProperty;
import com.appdynamics.voltron.utils.overrides.OverrideIfBlank;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * <p>
 *  Holds the Machine Agent bootstrap configuration, read from the <code>controller-info</code> XML
 *  and overridable by environment variables and system properties.
 * </p>
 *
 */
@Slf4j
@Setter
@ToString
@EqualsAndHashCode
@JacksonXmlRootElement(localName="controller-info")
@NoArgsConstructor
public class DefaultBootstrapConfiguration implements BootstrapConfiguration {

    /** The initial period (in milliseconds) between retries when sending http requests */
    private static final long DEFAULT_INITIAL_RETRY_PERIOD = 100L;

    /** The maximum period (in milliseconds) between retries when sending http requests */
    private static final long DEFAULT_MAX_RETRY_PERIOD = 1000L;

    /** The default number of retires when sending a http request */
    protected static final int DEFAULT_MAX_RETRIES = 5;

    /** The default thread pool size when scheduling and running the extensions */
    private static final int DEFAULT_EXTENSIONS_SCHEDULER_CORE_POOL_SIZE = 12;

    /** Timeout (in milliseconds) to use when shutting down the extensions scheduler */
    private static final long DEFAULT_EXTENSIONS_SCHEDULER_SHUTDOWN_TIMEOUT = 10_000L;

    /** Expiration time (in seconds) to use when caching aggregators    (Metric Aggregator) */
    private static final long DEFAULT_METRIC_AGGREGATOR_CACHE_EXPIRATION_TIME_SECONDS = 120L;

    /** Name of the extension directory */
    private static final String DEFAULT_EXTENSIONS_DIRECTORY = "extensions";

    /** The minimum interval between two scans in the extension files (update, discovery, load) */
    private static final long DEFAULT_EXTENSIONS_UPDATE_INTERVAL_MILLIS = 30_000L;

    /** The maximum time extensions are allowed to block the scanners for new extensions */
    private static final long DEFAULT_EXTENSIONS_MAX_START_TIME_MILLIS = 10_000L;

    /** The maximum time extensions are allowed to block the scanners while shutting down */
    private static final long DEFAULT_EXTENSIONS_MAX_STOP_TIME_MILLIS = 10_000L;

    private static final boolean DEFAULT_SIM_USER_ENABLED = false;
    /**
     * These are milliseconds: 120_000 is two minutes, and 30_000 is thirty seconds.
     */
    private static final long DEFAULT_SAM_CONFIG_UPDATE_INTERVAL_MILLIS = 120_000L;
    private static final long DEFAULT_MAIN_CONFIG_UPDATE_INTERVAL_MILLIS = 30_000L;
    private static final long DEFAULT_MAIN_CONFIG_TIMEOUT_MILLIS = 30_000L;

    /**
     * 240_000 ms is four minutes and 300_000 ms is five minutes.
     */
    private static final long DEFAULT_SAM_STATE_UPDATE_INTERVAL_MILLIS = 240_000L;
    private static final long DEFAULT_SAM_EVENT_UPDATE_INTERVAL_MILLIS = 300_000L;

    private static final String DEFAULT_MONITORING_MODE = "ADVANCED_DIAGNOSTIC";
    /**
     * Unlike the millisecond defaults around it, this is in seconds, matching
     * agentConfigUpdateIntervalSeconds.
     */
    private static final long DEFAULT_AGENT_CONFIG_UPDATE_INTERVAL = 60;
    private static final boolean DEFAULT_AGENT_CONFIG_UPDATE_ENABLED = true;
    private static final boolean DEFAULT_DOCKER_ENABLED = false;
    private static final boolean DEFAULT_DYNAMIC_MONITORING_ENABLED = true;
    private static final String DEFAULT_DOCKER_ENGINE_URL = "unix:///var/run/docker.sock";
    private static final boolean DEFAULT_COLLECT_MEMORY_METRICS_FROM_FREE_COMMAND_ENABLED = false;
    private static final boolean DEFAULT_COLLECT_MEMORY_METRICS_FROM_VMSTAT_COMMAND_ENABLED = false;
    private static final boolean DEFAULT_MACHINE_AGENT_WINDOWS_ADJUST_CPU_STEAL_IN_CPU_USED_PCT = true;
    private static final boolean DEFAULT_CONTAINERD_ENABLED = false;
    private static final String DEFAULT_CLUSTER_NAME = "";

    private static final boolean DEFAULT_REGISTRATION_RESILIENCE_ENABLED = false;
    private static final boolean DEFAULT_CONTAINER_OLD_CPU_METRIC_KEY_ENABLED = false;

    private static final boolean DEFAULT_PROCESS_LEVEL_METRICS_ENABLED = false;

    private static final String DEFAULT_DCGM_EXPORTER_SERVICE_NAMESPACE =  "gpu-operator";
    private static final String DEFAULT_DCGM_EXPORTER_SERVICE_NAME =      "nvidia-dcgm-exporter";
    private static final int DEFAULT_DCGM_EXPORTER_SERVICE_PORT =         9400;
    private static final String DEFAULT_DCGM_EXPORTER_SERVICE_HOST =      "";
    private static final boolean DEFAULT_GPU_ENABLED = false;

    private static final String DEFAULT_HOSTROOT = "/hostroot";

    /**
     * The default registration period.
     */
    private static final long DEFAULT_REGISTRATION_PERIOD_SECONDS = 60;

    /**
     * This character is used as a seperator when storing the Machine Agent hierarchy information.
     */
    private final static char HIERARCHY_SEPARATOR = '|';

    ////////////////////////////// Controller Configuration ////////////////////////////////////////

    /**
     * The hostname of the Controller to connect to.
     */
    @Getter
    @NotEmpty( message = "The controller host must be specified in the 'controller-host' element." )
    @JacksonXmlProperty( localName="controller-host" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_CONTROLLER_HOST_NAME" )
    @OverrideBySystemProperty( "appdynamics.controller.hostName" )
    private String controllerHost;

    /**
     * The port to use when connecting to the Controller.
     */
    @Getter
    @Min(value = 1L, message = "The controller port must be >= 1 in the 'controller-port' element." )
    @NotNull
    @JacksonXmlProperty(localName = "controller-port")
    @OverrideByEnvironmentVariable( "APPDYNAMICS_CONTROLLER_PORT" )
    @OverrideBySystemProperty( "appdynamics.controller.port" )
    private Integer controllerPort;

    /**
     * Allows the Machine Agent to communicate with the Controller over SSL.
     */
    @Getter
    @NotNull
    @java.lang.SuppressWarnings("squid:S2637")
    @JacksonXmlProperty(localName = "controller-ssl-enabled")
    @OverrideByEnvironmentVariable( "APPDYNAMICS_CONTROLLER_SSL_ENABLED" )
    @OverrideBySystemProperty( "appdynamics.controller.ssl.enabled" )
    @OverrideIfBlank("false")
    private Boolean controllerSslEnabled = false;

    /**
     * Default gets overwritten if user sets the force-default-certificate-validation property = true in system properties
     * this will force hostname and certificate chain not to be ignored while validation
     */
    @Getter
    @NotNull
    @JacksonXmlProperty(localName = "force-default-certificate-validation")
    @OverrideBySystemProperty("appdynamics.force.default.ssl.certificate.validation")
    @OverrideIfBlank("false")
    private Boolean fullSslValidationEnforced = false;

    /**
     * If non-null then an SSL connection with the Controller will be attempted using this
     * specific protocol, otherwise whatever default is used by the JRE will be used.
     */
    @Getter
    @JacksonXmlProperty(localName = "ssl-protocol")
    @OverrideBySystemProperty("appdynamics.agent.ssl.protocol")
    private String sslProtocol;

    /**
     * If set to 'true', then the Machine Agent will expect to use the Controller models
     * for registering orchestration entities. Otherwise the legacy agent models will be used.
     */
    @Getter
    @NotNull
    @JacksonXmlProperty(localName = "enable-orchestration")
    @OverrideBySystemProperty("appdynamics.agent.enableOrchestration")
    @OverrideIfBlank("false")
    private Boolean orchestrationEnabled = false;

    /**
     * If true, force the agent re-registration instead of updating the existing entry on
     * agent start-up.
     */
    @Getter
    @NotNull
    @JacksonXmlProperty(localName = "force-agent-registration")
    @OverrideIfBlank("false")
    private Boolean agentRegistrationForced = false;

    ////////////////////////////// Agent Account Configuration /////////////////////////////////////

    /**
     * The Controller Account to use; defaults to 'customer1'.
     */
    @Getter
    @NotEmpty
    @JacksonXmlProperty( localName = "account-name" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_AGENT_ACCOUNT_NAME" )
    @OverrideBySystemProperty( "appdynamics.agent.accountName" )
    @OverrideIfBlank("customer1")
    private String accountName = "customer1";

    /**
     * This is the encrypted or plain-text access key.
     */
    @Getter
    @JacksonXmlProperty(localName = "account-access-key")
    @OverrideByEnvironmentVariable( "APPDYNAMICS_AGENT_ACCOUNT_ACCESS_KEY" )
    @OverrideBySystemProperty( "appdynamics.agent.accountAccessKey" )
    @NotEmpty
    private String accountAccessKey;

    ///////////////////////////// Application Configuration /////////////////////////////////////////

    /**
     * This is the Machine Agent hierarchy path; the last segment is the machine name.
     *
     *  The part before the last separator may be at most 95 characters. It should be in the
     *  following format, for example: <pre> Cluster01|SouthAmerica|HostX </pre>
     */
    @Getter
    @JacksonXmlProperty( localName = "machine-path" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_MACHINE_HIERARCHY_PATH" )
    @OverrideBySystemProperty( "appdynamics.machine.agent.hierarchyPath" )
    @Pattern( regexp = "^(.{0,95}\\|)?[^\\|]*$", message = "The machine path exceeded the maximum length." )
    private String machinePath;

    /**
     * A host identifier to uniquely identify the agent if required to override the default behaviour.
     */
    @Getter
    @JacksonXmlProperty( localName = "unique-host-id" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_AGENT_UNIQUE_HOST_ID" )
    @OverrideBySystemProperty( "appdynamics.agent.uniqueHostId" )
    private String hostId;

    /**
     * Controls whether the hostname reported by the agent will be fully qualified or just the simple name.
     */
    @Getter
    @JacksonXmlProperty( localName = "use-simple-hostname" )
    @OverrideBySystemProperty( "appdynamics.agent.use.simple.hostname" )
    @NotNull
    @OverrideIfBlank("false")
    private Boolean useSimpleHostname = false;

    //Machine registration interval has a default value of 60 seconds.
    /**
     * The period at which the Machine Agent will re-register with the Controller.
     */
    @Getter
    @Min( value = 1L, message = "The registration interval must be at least 1 second in the 'agent-reregistration-interval' element." )
    @NotNull
    @JacksonXmlProperty( localName = "agent-registration-interval" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_MACHINE_REGISTRATION_INTERVAL" )
    @OverrideBySystemProperty( "appdynamics.machine.agent.registration.interval" )
    @OverrideIfBlank( "60" )
    private Long registrationPeriodSeconds = DEFAULT_REGISTRATION_PERIOD_SECONDS;

    /**
     * The name of the APM Application this Machine Agent is associated with.
     */
    @Getter
    @JacksonXmlProperty( localName = "application-name" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_AGENT_APPLICATION_NAME" )
    @OverrideBySystemProperty( "appdynamics.agent.applicationName" )
    private String applicationName;

    /**
     * The name of the APM Tier this Machine Agent is associated with.
     */
    @Getter
    @JacksonXmlProperty( localName = "tier-name" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_AGENT_TIER_NAME" )
    @OverrideBySystemProperty( "appdynamics.agent.tierName" )
    private String tierName;

    /**
     * The name of the APM Node this Machine Agent is associated with.
     */
    @Getter
    @JacksonXmlProperty( localName = "node-name" )
    @OverrideByEnvironmentVariable( "APPDYNAMICS_AGENT_NODE_NAME" )
    @OverrideBySystemProperty( "appdynamics.agent.nodeName" )
    private String nodeName;

    /////////////////////////////////// Agent Runtime Configuration /////////////////////////////////////

    /**
     * Sets the runtime directory to be used by the agent.
     */
    @Getter
    @JacksonXmlProperty(localName = "agent-runtime-dir")
    @OverrideBySystemProperty("appdynamics.agent.runtime.dir")
    private String agentRuntimeDir;

    ////////////////////////////////// SSL Configuration ////////////////////////////////////////////

    /**
     * The location of the trust store to use if the Controller communication is over SSL.
     */
    @Getter
    @OverrideByEnvironmentVariable( "APPDYNAMICS_CONTROLLER_KEYSTORE_FILENAME" )
    @JacksonXmlProperty( localName = "controller-keystore-filename" )
    private String trustStorePath;

    /**
     * If using SSL client authentication (mutual authentication) then this is the location
     * of the key store.
     */
    @Getter
    @JacksonXmlProperty( localName = "asymmetric-keystore-filename" )
    private String keyStorePath;

    /**
     * The password to use to access the trust store file.
     */
    @Getter
    @OverrideByEnvironmentVariable( "APPDYNAMICS_CONTROLLER_KEYSTORE_PASSWORD" )
    @JacksonXmlProperty( localName = "controller-keystore-password" )
    private String trustStorePassword;

    /**
     * The password to use to access the key store file.
     */
    @Getter
    @JacksonXmlProperty( localName = "asymmetric-keystore-password" )
    private String keyStorePassword;

    /**
     * The password used to access the private key within the key store.
     */
    @Getter
    @JacksonXmlProperty( localName = "asymmetric-key-password" )
    private String keyStorePrivateKeyPassword;

    /**
     * The alias for the private key to use from the key store.
     */
    @Getter
    @JacksonXmlProperty( localName = "asymmetric-key-alias" )
    private String asymmetricKeyAlias;

    /**
     * Controls whether this Machine Agent is setup to do SSL client authentication
     */
    @Getter
    @NotNull
    @JacksonXmlProperty( localName = "use-ssl-client-auth" )
    @OverrideIfBlank("false")
    private Boolean sslClientAuthenticationEnabled = false;

    ///////////////////////////////// Proxy Configuration ///////////////////////////////////////////

    /**
     * The HTTP proxy host to use to communicate with the Controller.
     */
    @Getter
    @Setter
    @OverrideBySystemProperty( {"com.fenvetra.httpclientwrapper.proxyHost", "appdynamics.http.proxyHost"} )
    private String proxyHost;

    /**
     * The HTTP proxy port to use to communicate with the Controller.
     */
    @Getter
    @Setter
    @OverrideBySystemProperty( { "com.fenvetra.httpclientwrapper.proxyPort", "appdynamics.http.proxyPort"} )
    private Integer proxyPort;

    /**
     * The username to use with the HTTP proxy for communication with the Controller.
     */
    @Getter
    @Setter
    @OverrideBySystemProperty( "appdynamics.http.proxyUser" )
    private String proxyUsername;

    /**
     * The file holding the password to use with the HTTP proxy for communication with the Controller.
     */
    @Getter
    @Setter
    @OverrideBySystemProperty( "appdynamics.http.proxyPasswordFile" )
    private String proxyPasswordFile;

    /**
     * Controls whether the proxy username/password are sent along in the initial HTTP request or not.
     */
    @Getter
    @Setter
    @NotNull
    @OverrideBySystemProperty( "appdynamics.http.preemptiveProxyAuth" )
    @OverrideIfBlank("false")
    private Boolean proxyUsePreemptiveAuth = Boolean.FALSE;

    /////////////////////////////////// Other Configuration Items ////////////////////////////////////////

    /**
     * Enables GZip encoding to reduce data on the wire.
     */
    @Getter
    @NotNull
    @JacksonXmlProperty(localName = "client-gzip-enabled")
    @OverrideBySystemProperty("appdynamics.machine.agent.clientGzipEnabled")
    @OverrideIfBlank("true")
    private Boolean clientGzipEnabled = true;

    /**
     * Controls whether credentials are encrypted using a credential store.
     */
    @Getter
    @NotNull
    @JacksonXmlProperty(localName = "use-encrypted-credentials")
    @OverrideIfBlank("false")
    private Boolean useEncryptedCredentials = false;

    /**
     * The path to a file store which contains encryption information for passwords and credentials.
     */
    @Getter
    @JacksonXmlProperty(localName = "credential-store-filename")
    private String credentialStoreFilename;

    /**
     * The obfuscated form of the password to protect the credential store file.
     */
    @Getter
    @JacksonXmlProperty(localName = "credential-store-password")
    private String obfuscatedCredentialStorePassword;

    /**
     * The format of the credential store.
     */
    @Getter
    @JacksonXmlProperty(localName = "credential-store-format")
    private String credentialStoreFormat;

    //////////////////////////////////////////////////////////////////////////////////////
    // Agent retry configuration
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * The initial period (in milliseconds) between retries when sending http requests
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.request.initialRetryPeriod")
    @JacksonXmlProperty(localName = "agent-request-initial-retry-period")
    @OverrideIfBlank("100")
    @Getter
    @Min(value = 0L)
    @NotNull
    private Long requestInitialRetryPeriod = DEFAULT_INITIAL_RETRY_PERIOD;

    /**
     * The maximum period (in milliseconds) between retries when sending http requests
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.request.maxRetryPeriod")
    @JacksonXmlProperty(localName = "agent-request-max-retry-period")
    @OverrideIfBlank("1000")
    @Getter
    @Min(value = 0L)
    @NotNull
    private Long requestMaxRetryPeriod = DEFAULT_MAX_RETRY_PERIOD;

    /**
     * The default number of retires when sending a http request
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.request.maxRetries")
    @JacksonXmlProperty(localName = "agent-request-max-retries")
    @OverrideIfBlank("5")
    @Getter
    @Min(value = 0L)
    @NotNull
    private Integer requestMaxRetries = DEFAULT_MAX_RETRIES;

    //////////////////////////////////////////////////////////////////////////////////////
    // Extensions configuration
    //////////////////////////////////////////////////////////////////////////////////////


    /**
     * The size of the core thread pool for the scheduler running the agent extensions
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.extensions.scheduler.corePoolSize")
    @JacksonXmlProperty(localName = "extensions-scheduler-core-pool-size")
    @Min(value = 0L)
    @NotNull
    @OverrideIfBlank("12")
    @Getter
    private Integer extensionsSchedulerCorePoolSize = DEFAULT_EXTENSIONS_SCHEDULER_CORE_POOL_SIZE;

    /**
     * The timeout (in milliseconds) to use when shutting down the extensions scheduler
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.extensions.scheduler.shutdownTimeoutMillis")
    @JacksonXmlProperty(localName = "extensions-scheduler-shutdown-timeout")
    @Min(value = 0L)
    @NotNull
    @OverrideIfBlank("10000")
    @Getter
    private Long extensionsSchedulerShutdownTimeoutMillis = DEFAULT_EXTENSIONS_SCHEDULER_SHUTDOWN_TIMEOUT;

    /**
     * The name of the folder to use for extensions within the Machine Agent installation folder.
     */
    @JacksonXmlProperty(localName = "extensions-directory")
    @NotEmpty
    @OverrideBySystemProperty("appdynamics.machine.agent.extensions.directory")
    @OverrideIfBlank("extensions")
    @Getter
    private String extensionsDirectory = DEFAULT_EXTENSIONS_DIRECTORY;

    /**
     * The interval between two scans in the extension files (update, discovery, load)
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.extensions.updateIntervalMillis")
    @JacksonXmlProperty(localName = "extensions-update-interval")
    @Min(value = 1000L)
    @NotNull
    @OverrideIfBlank("30000")
    @Getter
    private Long extensionsUpdateIntervalMillis  = DEFAULT_EXTENSIONS_UPDATE_INTERVAL_MILLIS;

    /**
     * The maximum time extensions are allowed to block the scanners for new extensions
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.extensions.maxStartTimeMillis")
    @JacksonXmlProperty(localName = "extensions-max-start-time")
    @Min(value = 200L)
    @NotNull
    @OverrideIfBlank("10000")
    @Getter
    private Long extensionsMaxStartTimeMillis = DEFAULT_EXTENSIONS_MAX_START_TIME_MILLIS;

    /**
     * The maximum time extensions are allowed to block the scanners while shutting down
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.extensions.maxStopTimeMillis")
    @JacksonXmlProperty(localName = "extensions-max-stop-time")
    @Min(value = 200L)
    @NotNull
    @OverrideIfBlank("10000")
    @Getter
    private Long extensionsMaxStopTimeMillis = DEFAULT_EXTENSIONS_MAX_STOP_TIME_MILLIS;

    /**
     * Expiration time (in seconds) to use when caching aggregators    (Metric Aggregator)
     */
    @OverrideBySystemProperty("appdynamics.machine.agent.aggregatorExpiration.interval")
    @JacksonXmlProperty(localName = "metric-aggregator-cache-expiration-seconds")
    @Min(value = 0L)
    @NotNull
    @OverrideIfBlank("120")
    @Getter
    private Long metricAggregatorCacheExpirationTimeSeconds = DEFAULT_METRIC_AGGREGATOR_CACHE_EXPIRATION_TIME_SECONDS;

    @OverrideByEnvironmentVariable("APPDYNAMICS_SIM_ENABLED")
    @OverrideBySystemProperty("appdynamics.sim.enabled")
    @JacksonXmlProperty(localName = "sim-enabled")
    @NotNull
    @Getter
    @OverrideIfBlank("false")
    private Boolean simUserEnabled = DEFAULT_SIM_USER_ENABLED;

    /**
     * Time period in milliseconds between SAM configuration updates.
     */
    @Getter
    @OverrideBySystemProperty("appdynamics.machine.agent.sam.config.updateIntervalMillis")
    @JacksonXmlProperty(localName = "sam-config-update-interval-millis")
    @Min(value = 1)
    @OverrideIfBlank("120000")
    private Long samConfigUpdateIntervalMillis = DEFAULT_SAM_CONFIG_UPDATE_INTERVAL_MILLIS;

    @Getter
    @OverrideBySystemProperty("appdynamics.machine.agent.config.updateIntervalMillis")
    @JacksonXmlProperty(localName = "main-config-update-interval-millis")
    @Min(value = 1)
    @OverrideIfBlank("30000")
    private Long mainConfigUpdateIntervalMillis = DEFAULT_MAIN_CONFIG_UPDATE_INTERVAL_MILLIS;

    /**
     * This has the same units and validation as mainConfigUpdateIntervalMillis: at least 1 ms,
     * with null not rejected.
     */
    @Getter
    @OverrideBySystemProperty("appdynamics.machine.agent.config.timeoutMillis")
    @JacksonXmlProperty(localName = "main-config-timeout-millis")
    @Min(value = 1)
    @OverrideIfBlank("30000")
    private Long mainConfigTimeoutMillis = DEFAULT_MAIN_CONFIG_TIMEOUT_MILLIS;

    /**
     * Time period in milliseconds for Sim service to send state to Controller.
     */
    @Getter
    @OverrideBySystemProperty("appdynamics.machine.agent.sam.state.updateIntervalMillis")
    @JacksonXmlProperty(localName = "sam-state-update-interval-millis")
    @Min(value = 1)
    @OverrideIfBlank("240000")
    private Long samStateUpdateIntervalMillis = DEFAULT_SAM_STATE_UPDATE_INTERVAL_MILLIS;

    /**
     * Controls creating a node for the machine agent on the Controller side if not present already.
     * The default is true.
     */
    @Getter
    @NotNull
    @OverrideBySystemProperty("appdynamics.machine.agent.registration.createNodeIfAbsent")
    @JacksonXmlProperty(localName = "create-node-if-absent")
    @OverrideIfBlank("true")
    private Boolean createNodeIfAbsent = true;

    /**
     * Time period in milliseconds for Sim service to send sam event to Controller.
     */
    @Getter
    @OverrideBySystemProperty("appdynamics.machine.agent.sam.event.updateIntervalMillis")
    @JacksonXmlProperty(localName = "sam-event-update-interval-millis")
    @Min(value = 1)
    @OverrideIfBlank("300000")
    private Long samEventUpdateIntervalMillis = DEFAULT_SAM_EVENT_UPDATE_INTERVAL_MILLIS;

    //
    // Legacy compatibility mode related settings
    //

    /**
     * If enabled the Machine Agent will send data in the same approach as the .NET Machine Agent.
     */
    @Getter(AccessLevel.PACKAGE)
    @NotNull
    @OverrideBySystemProperty("appdynamics.machine.agent.dotnetCompatibilityMode")
    @JacksonXmlProperty(localName = "dotnet-compatibility-mode")
    @OverrideIfBlank("false")
    @Deprecated
    @VisibleForTesting
    private Boolean dotnetCompatibilityMode = false;

    /**
     * If enabled the Machine Agent will send data in the same approach as the .NET Machine Agent.
     */
    @Getter
    @NotNull
    @java.lang.SuppressWarnings("squid:S2637")
    @OverrideBySystemProperty("appdynamics.machine.agent.compatibilityMode")
    @JacksonXmlProperty(localName = "compatibility-mode")
    @OverrideIfBlank("false")
    private Boolean compatibilityMode = false;

    /**
     * The value is in seconds, not milliseconds. Values below 15 fail validation with the message
     * shown.
     */
    @JacksonXmlProperty(localName = "agent-config-update-interval")
    @Min(value = 15, message = "The agent config update interval must be at least {value} second in order to work.")
    @Getter
    @NotNull
    @OverrideBySystemProperty("appdynamics.machine.agent.config.updateInterval")
    @OverrideIfBlank("60")
    private Long agentConfigUpdateIntervalSeconds = DEFAULT_AGENT_CONFIG_UPDATE_INTERVAL;

    /**
     * This defaults to true, and a blank override also falls back to true.
     */
    @Getter
    @NotNull
    @OverrideBySystemProperty("appdynamics.machine.agent.config.updateEnabled")
    @JacksonXmlProperty(localName = "agent-config-update-enabled")
    @OverrideIfBlank("true")
    private Boolean agentConfigUpdateEnabled = DEFAULT_AGENT_CONFIG_UPDATE_ENABLED;

    /**
     * The value read here is only half of the answer, because getDockerEnabled also requires
     * osLinux.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_DOCKER_ENABLED")
    @OverrideBySystemProperty("appdynamics.docker.enabled")
    @JacksonXmlProperty(localName = "docker-enabled")
    @OverrideIfBlank("false")
    private Boolean dockerEnabled = DEFAULT_DOCKER_ENABLED;

    /**
     * This defaults to the local Docker Unix socket. The blank fallback repeats the same literal
     * as DEFAULT_DOCKER_ENGINE_URL.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_DOCKER_ENGINE_URL")
    @OverrideBySystemProperty("appdynamics.docker.engine.url")
    @JacksonXmlProperty(localName = "docker-engine-url")
    @OverrideIfBlank("unix:///var/run/docker.sock")
    private String dockerEngineUrl = DEFAULT_DOCKER_ENGINE_URL;

    /**
     * This is a String, not a Boolean, because the SAPSYSTEMNAME variable holds a system name
     * rather than true or false. getSapMachine treats anything other than "false" as enabled.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("SAPSYSTEMNAME")
    @OverrideBySystemProperty("is-sap-machine")
    @JacksonXmlProperty(localName = "is-sap-machine")
    @OverrideIfBlank("false")
    private String sapMachine = "false";

    /**
     * This is enabled by default, and a blank override falls back to true.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_DYNAMIC_MONITORING_ENABLED")
    @OverrideBySystemProperty("appdynamics.machine.agent.dynamicMonitoring.enabled")
    @JacksonXmlProperty(localName = "dynamic-monitoring-enabled")
    @OverrideIfBlank("true")
    private Boolean dmmUserEnabled = DEFAULT_DYNAMIC_MONITORING_ENABLED;

    /**
     * As with dockerEnabled, getContainerdEnabled ANDs this value with osLinux.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_CONTAINERD_ENABLED")
    @OverrideBySystemProperty("appdynamics.containerd.enabled")
    @JacksonXmlProperty(localName = "containerd-enabled")
    @OverrideIfBlank("false")
    private Boolean containerdEnabled = DEFAULT_CONTAINERD_ENABLED;

    /**
     * No XML element name is declared here. The value comes from the APPDYNAMICS_CLUSTER_NAME
     * variable or the setter. An empty string means no cluster name is set.
     */
    @Setter
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_CLUSTER_NAME")
    @OverrideIfBlank(DEFAULT_CLUSTER_NAME)
    private String clusterName = DEFAULT_CLUSTER_NAME;

    /**
     * This is excluded from JSON/XML binding, so only the environment variable, the system
     * property or the setter can change it. It defaults to true.
     */
    @Setter
    //Machine agent to support CPU Steal metric on windows
    @JsonIgnore
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_WINDOWS_ADJUST_CPU_STEAL_IN_CPU_USED_PCT")
    @OverrideBySystemProperty("appdynamics.machine.agent.windows.adjust.cpu.steal.in.cpu.used.pct")
    @OverrideIfBlank("true")
    private Boolean machineAgentWindowsAdjustCpuStealInCpuUsedPct = DEFAULT_MACHINE_AGENT_WINDOWS_ADJUST_CPU_STEAL_IN_CPU_USED_PCT;


    /**
     * This defaults to /hostroot when the APPDYNAMICS_DOCKER_MOUNTED_HOST_ROOT variable is absent
     * or blank.
     */
    @Getter
    @Setter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_DOCKER_MOUNTED_HOST_ROOT")
    @OverrideIfBlank(DEFAULT_HOSTROOT)
    private String bindMountOfHostRoot = DEFAULT_HOSTROOT;

    /**
     * This is evaluated once at construction from DockerUtils and is never read from
     * configuration. The package-private setter lets tests simulate another OS. It is volatile so
     * other threads see a change.
     */
    @VisibleForTesting
    @JsonIgnore
    @Setter(AccessLevel.PACKAGE)
    private volatile boolean osLinux = DockerUtils.isDockerMonitoringSupportedOnCurrentOS();

    /**
     * This is derived from machinePath by parsePath, so it has no setter and Jackson ignores it.
     * It starts empty rather than null.
     */
    @Getter
    @Setter(AccessLevel.NONE)
    @JsonIgnore
    private volatile String machineName = "";

    /**
     * This is also derived by parsePath. It starts as an empty immutable list, so callers do not
     * see null before parsing.
     */
    @Getter
    @Setter(AccessLevel.NONE)
    @JsonIgnore
    private volatile List<String> machineHierarchy = Collections.emptyList();

    /**
     * Flag used to ensure that the machine path is only parsed once.
     */
    @Setter(AccessLevel.NONE)
    private transient boolean machinePathParsed = false;

    @Getter
    @NotNull
    @JsonIgnore
    @OverrideByEnvironmentVariable("APPDYNAMICS_COLLECT_MEMORY_METRICS_USING_FREE_COMMAND")
    @OverrideBySystemProperty("appdynamics.machine.agent.collect.memoryMetrics.using.free.command")
    @Setter
    @OverrideIfBlank("false")
    private Boolean collectMemoryMetricsUsingFreeCommandEnabled = DEFAULT_COLLECT_MEMORY_METRICS_FROM_FREE_COMMAND_ENABLED;

    @Getter
    @NotNull
    @JsonIgnore
    @OverrideByEnvironmentVariable("APPDYNAMICS_COLLECT_MEMORY_METRICS_USING_VMSTAT_COMMAND")
    @OverrideBySystemProperty("appdynamics.machine.agent.collect.memoryMetrics.using.vmstat.command")
    @Setter
    @OverrideIfBlank("false")
    private Boolean collectMemoryMetricsUsingVmstatCommandEnabled = DEFAULT_COLLECT_MEMORY_METRICS_FROM_VMSTAT_COMMAND_ENABLED;

    /**
     * This is off by default, and a blank override falls back to false.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_REGISTRATION_RESILIENCE_ENABLED")
    @OverrideBySystemProperty("appdynamics.machine.agent.registration.resilience.enabled")
    @JacksonXmlProperty(localName = "registration-resilience-enabled")
    @OverrideIfBlank("false")
    @Setter
    private Boolean registrationResilienceEnabled = DEFAULT_REGISTRATION_RESILIENCE_ENABLED;

    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_CONTAINER_OLD_CPU_METRIC_KEY_ENABLED")
    @OverrideBySystemProperty("appdynamics.machine.agent.container.old.cpu.metric.key.enabled")
    @JacksonXmlProperty(localName = "container-old-cpu-metric-key-enabled")
    @OverrideIfBlank("false")
    @Setter
    private Boolean containerOldCpuMetricKeyEnabled = DEFAULT_CONTAINER_OLD_CPU_METRIC_KEY_ENABLED;

    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_PROCESS_METRICS_ENABLED")
    @OverrideBySystemProperty("appdynamics.machine.agent.process.metrics.enabled")
    @JacksonXmlProperty(localName = "process-metrics-enabled")
    @OverrideIfBlank("false")
    @Setter
    private Boolean processLevelMetricsEnabled = DEFAULT_PROCESS_LEVEL_METRICS_ENABLED;

    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_NAMESPACE")
    @OverrideBySystemProperty("appdynamics.machine.agent.dcgm.exporter.service.namespace")
    @JacksonXmlProperty(localName = "dcgm-exporter-service-namespace")
    @OverrideIfBlank(DEFAULT_DCGM_EXPORTER_SERVICE_NAMESPACE)
    @Setter
    private String dcgmExporterServiceNamespace = DEFAULT_DCGM_EXPORTER_SERVICE_NAMESPACE;

    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_NAME")
    @OverrideBySystemProperty("appdynamics.machine.agent.dcgm.exporter.service.name")
    @JacksonXmlProperty(localName = "dcgm-exporter-service-name")
    @OverrideIfBlank(DEFAULT_DCGM_EXPORTER_SERVICE_NAME)
    @Setter
    private String dcgmExporterServiceName = DEFAULT_DCGM_EXPORTER_SERVICE_NAME;

    /**
     * The blank fallback "9400" must match DEFAULT_DCGM_EXPORTER_SERVICE_PORT.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_PORT")
    @OverrideBySystemProperty("appdynamics.machine.agent.dcgm.exporter.service.port")
    @JacksonXmlProperty(localName = "dcgm-exporter-service-port")
    @OverrideIfBlank("9400")
    @Setter
    private Integer dcgmExporterServicePort = DEFAULT_DCGM_EXPORTER_SERVICE_PORT;

    /**
     * An empty host is the default. getDcgmExporterServiceHost also maps null to empty.
     */
    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_HOST")
    @OverrideBySystemProperty("appdynamics.machine.agent.dcgm.exporter.service.host")
    @JacksonXmlProperty(localName = "dcgm-exporter-service-host")
    @OverrideIfBlank("")
    @Setter
    private String dcgmExporterServiceHost = DEFAULT_DCGM_EXPORTER_SERVICE_HOST;

    @Getter
    @NotNull
    @OverrideByEnvironmentVariable("APPDYNAMICS_MACHINE_AGENT_GPU_ENABLED")
    @OverrideBySystemProperty("appdynamics.machine.agent.gpu.enabled")
    @JacksonXmlProperty(localName = "gpu-enabled")
    @OverrideIfBlank("false")
    @Setter
    private Boolean gpuEnabled = DEFAULT_GPU_ENABLED;

    //////////////////////////////////////////////////////////////////////////////
    // Derived properties
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public List<String> getMachineHierarchy() {
        // Parsing is lazy: the first read after machinePath is set performs the split.
        parsePath();
        return this.machineHierarchy;
    }

    @Override
    public String getMachineName() {
        // This shares the one-time parse with getMachineHierarchy, so the name and the hierarchy
        // come from the same machinePath.
        parsePath();
        return this.machineName;
    }

    @Override
    public String getClusterName() {
        // The setter can store null. It is replaced here, and the empty string is kept so later
        // reads skip this branch.
        if (this.clusterName == null) {
            this.clusterName = "";
        }
        return this.clusterName;
    }

    @Override
    public Boolean getCompatibilityMode() {
        // Either the deprecated dotnet flag or the newer flag turns the mode on. Both are unboxed
        // here, so they rely on @NotNull and their false initializers to stay non-null.
        return this.dotnetCompatibilityMode || this.compatibilityMode;
    }

    @Override
    public String getBindMountOfHostRoot() {
        // The value is returned as stored, with no null fallback. A null passed to the setter
        // comes back as null.
        return bindMountOfHostRoot;
    }

    /**
     * Splits machinePath once on '|'. The last segment becomes the machine name and the rest
     * becomes the hierarchy. For example, "Cluster01|SouthAmerica|HostX" gives the name "HostX"
     * and the hierarchy [Cluster01, SouthAmerica]. A path with no '|' gives an empty hierarchy,
     * and a trailing '|' gives an empty name. After the first parse, changing machinePath through
     * the setter does not change the name or the hierarchy.
     */
    void parsePath() {
        // The flag is set only when a path exists. A null path leaves it unset, so a path supplied
        // later is still parsed.
        if (!machinePathParsed && machinePath != null) {

            // Split the path; the last segment is the machine name, the rest is the hierarchy
            List<String> path = new ArrayList<>(Splitter.on(HIERARCHY_SEPARATOR).splitToList(machinePath));

            // Splitter returns at least one element even for an empty string, so "" yields an
            // empty name and an empty hierarchy.
            if (path.size() > 0) {
                // splitToList returns an immutable list, which is why it is copied into an
                // ArrayList before the last segment is removed.
                this.machineName = path.remove(path.size() - 1);
                // The list is local to this call, so wrapping it keeps callers from changing the
                // stored hierarchy.
                this.machineHierarchy = Collections.unmodifiableList(path);
            }

            machinePathParsed = true;
        }

        // These null checks keep both derived getters non-null whatever state the fields are in.
        if (machineName == null) {
            machineName = "";
        }

        if (machineHierarchy == null) {
            machineHierarchy = Collections.emptyList();
        }
    }

    @Override
    public Boolean getSapMachine() {
        // any value other than "false" (case-insensitive) is treated as "SAP mode"
        if (!StringUtils.equalsIgnoreCase(sapMachine, "false")) {
            return true;
        }

        return false;
    }

    @Override
    public Boolean getDockerEnabled() {
        // The configured flag and osLinux must both be true. For example, dockerEnabled set to
        // true on an unsupported OS still reports false. dockerEnabled is unboxed, so it must not
        // be null.
        return this.dockerEnabled && osLinux;
    }

    @Override
    public Boolean getCollectMemoryMetricsUsingFreeCommandEnabled() {
        return this.collectMemoryMetricsUsingFreeCommandEnabled;
    }

    @Override
    public Boolean getCollectMemoryMetricsUsingVmstatCommandEnabled() {
        return this.collectMemoryMetricsUsingVmstatCommandEnabled;
    }

    @Override
    public Boolean getContainerdEnabled() {
        // This follows the same rule as getDockerEnabled: containerd is reported as enabled only
        // where osLinux is true.
        return this.containerdEnabled && osLinux;
    }

    @Override
    public Boolean getRegistrationResilienceEnabled() {
        return this.registrationResilienceEnabled;
    }

    @Override
    public Boolean getContainerOldCpuMetricKeyEnabled() {
        return this.containerOldCpuMetricKeyEnabled;
    }

    @Override
    public Boolean getProcessLevelMetricsEnabled() {
        return this.processLevelMetricsEnabled;
    }

    @Override
    public String getDcgmExporterServiceName() {
        return this.dcgmExporterServiceName;
    }

    @Override
    public String getDcgmExporterServiceNamespace() {
        return this.dcgmExporterServiceNamespace;
    }

    @Override
    public Integer getDcgmExporterServicePort() {
        return this.dcgmExporterServicePort;
    }

    @Override
    public String getDcgmExporterServiceHost() {
        // Unlike getClusterName, this returns "" for null without storing it.
        if(this.dcgmExporterServiceHost == null) {
            return "";
        }
        return this.dcgmExporterServiceHost;
    }

    @Override
    public Boolean getGpuEnabled() {
        return this.gpuEnabled;
    }

}
