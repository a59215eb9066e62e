package com.appdynamics.agent.sim;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Constants for the system properties used by the machine agent.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SystemProperties {

    // Prefix of system property arguments on the command line
    public static final String PROPERTY_PREFIX = "-D";

    /** Standard paths **/
    // Path to the machine agent configuration file.
    public static final String PROPERTY_BOOTSTRAP_CONFIG = "appdynamics.machine.agent.configFile";

    /** Standard agent connection properties **/
    /**
     * Accepts an IP address or hostname and identifies the host on which the controller resides.
     */
    public static final String PROPERTY_CONTROLLER_HOST = "appdynamics.controller.hostName";
    /**
     * PROPERTY_PREFIX + PROPERTY_CONTROLLER_PORT gives the command-line form
     * "-Dappdynamics.controller.port". Every key string in this class is matched as written, so
     * changing a literal means arguments using the old name no longer match.
     */
    public static final String PROPERTY_CONTROLLER_PORT = "appdynamics.controller.port"; // Accepts an integer.
    /**
     * The SSL switch is a separate key from the controller host and port.
     */
    public static final String PROPERTY_CONTROLLER_SSL_ENABLED = "appdynamics.controller.ssl.enabled"; // Accepts true or false.
    /**
     * The application, tier and node name keys use the appdynamics.agent namespace rather than
     * appdynamics.machine.agent, so they must be written with that prefix.
     */
    public static final String PROPERTY_APPLICATION_NAME = "appdynamics.agent.applicationName";
    /**
     * The tier name key sits between the application and node name keys, all under
     * appdynamics.agent.
     */
    public static final String PROPERTY_TIER_NAME = "appdynamics.agent.tierName";
    /**
     * The node name key completes the application, tier and node trio.
     */
    public static final String PROPERTY_NODE_NAME = "appdynamics.agent.nodeName";

    /** Machine agent properties **/
    /**
     * The time in milliseconds to get the metrics using OSHI library.
     */
    public static final String PROPERTY_OSHI_COLLECTION_TIMEOUT_IN_MILLIS = "appdynamics.machine.agent.oshiCollectionTimeout.in.ms";
    /**
     * Should drop complete data in case of timeout from OSHI collector or not.
     */
    public static final String PROPERTY_SHOULD_DROP_COMPLETE_PROCESS_DATA_WHEN_TIME_OUT = "appdynamics.machine.agent.should.drop.complete.process.data.when.timeout";

    /**
     * The account name and access key below are two separate keys, and each is passed on its own.
     */
    public static final String PROPERTY_ACCOUNT_NAME = "appdynamics.agent.accountName";  // Enter the account name. This is used for controller authentication.
    /**
     * The access key is given as its own property, apart from the account name.
     */
    public static final String PROPERTY_ACCOUNT_ACCESS_KEY = "appdynamics.agent.accountAccessKey"; // Enter the account access key. This is used for controller authentication.
    /**
     * Setting this key supplies the host identifier directly rather than leaving it to be derived.
     */
    public static final String PROPERTY_HOST_ID = "appdynamics.agent.uniqueHostId";  // Specify a value that uniquely identifies the Machine Agent.
    /**
     * The orchestration switch uses the appdynamics.agent namespace, like the host ID key above.
     */
    public static final String PROPERTY_ORCHESTRATION_ENABLED = "appdynamics.agent.enableOrchestration";  // Will enable orchestration logic along with machine agent.
    /** Use the simple host name. */
    public static final String PROPERTY_USE_SIMPLE_HOSTNAME = "appdynamics.agent.use.simple.hostname";
    // This is the path to be used for the Machine Agent
    public static final String PROPERTY_MACHINE_PATH = "appdynamics.machine.agent.hierarchyPath";
    // The registration interval determines how often the Machine Agent sends details about the computing resources associated with nodes to the Controller.
    public static final String PROPERTY_MACHINE_REGISTRATION_INTERVAL = "appdynamics.machine.agent.registration.interval";
    /**
     * This key uses the singularity prefix instead of appdynamics, so it has to be spelled exactly
     * as shown.
     */
    public static final String PROPERTY_AGENT_HOME_DIR = "singularity.install.dir";  // Location of agent.
    /**
     * This key sits under appdynamics.force rather than appdynamics.agent, unlike the SSL protocol
     * key below.
     */
    public static final String PROPERTY_FORCE_FULL_SSL_CERT_CHAIN_VALIDATION = "appdynamics.force.default.ssl.certificate.validation"; // Accepts true or false.
    /**
     * The value lists SSL protocol versions separated by commas within a single key.
     */
    public static final String PROPERTY_SSL_PROTOCOL = "appdynamics.agent.ssl.protocol";  // SSL protocol versions to support, separated by commas.
    /**
     * The basic metrics key below is a separate property, not a sub-key of this one, so each must
     * be set on its own.
     */
    public static final String PROPERTY_SIM_ENABLED = "appdynamics.sim.enabled"; // Enables or disables machine monitoring. Supported values are true or false.
    /**
     * The basic metrics switch is its own key under appdynamics.sim.basic.
     */
    public static final String PROPERTY_SIM_BASIC_ENABLED = "appdynamics.sim.basic.enabled";  // Enables basic machine monitoring metrics. Supported values are true or false.
    // This is the property used to configure the Metric Aggregator expiration.
    public static final String PROPERTY_MACHINE_AGENT_AGGREGATOR_EXPIRATION_INTERVAL = "appdynamics.machine.agent.aggregatorExpiration.interval";
    // Indicates the maximum number of machine metrics to report to the Controller.
    public static final String PROPERTY_MACHINE_AGENT_MAX_MACHINE_METRICS = "appdynamics.agent.maxMetrics";
    /** Proxy host and port. */
    public static final String PROPERTY_AD_PROXY_HOST = "appdynamics.http.proxyHost";
    /**
     * Host and port are two separate keys with no shared value, so a port given without a host, or
     * the reverse, stays a half-set pair.
     */
    public static final String PROPERTY_AD_PROXY_PORT = "appdynamics.http.proxyPort";
    /** Proxy host and port of the HTTP client wrapper. */
    public static final String PROPERTY_PROXY_HOST = "com.fenvetra.httpclientwrapper.proxyHost";
    /**
     * This pair is separate from the appdynamics.http proxy pair above. The key strings differ in
     * both prefix and name, so a value passed under one pair is not seen by a lookup on the other.
     */
    public static final String PROPERTY_PROXY_PORT = "com.fenvetra.httpclientwrapper.proxyPort";
    /** User name for proxy authentication. */
    public static final String PROPERTY_PROXY_USERNAME = "appdynamics.http.proxyUser";
    /**
     * Disables the proxy configuration for AWS clients and requests.
     */
    public static final String PROPERTY_DISABLE_AWS_PROXY = "appdynamics.disableAwsProxy";
    /**
     * The value is a file path rather than the password itself, so the password does not appear in
     * a -D argument on the command line.
     */
    public static final String PROPERTY_PROXY_PASSWORD_FILE = "appdynamics.http.proxyPasswordFile"; // File to read password from.
    /**
     * The preemptive proxy authentication switch is a separate key from the password file above.
     */
    public static final String PROPERTY_PROXY_PREEMPTIVE_AUTH = "appdynamics.http.preemptiveProxyAuth"; // Accepts true or false.
    /**
     * This key and the machine metadata key below are separate properties with their own
     * expiration intervals.
     */
    public static final String PROPERTY_MACHINE_AGENT_MACHINE_PROPERTY_EXPIRATION_INTERVAL = "appdynamics.machine.agent.machinePropertyExpirationInterval"; // How often machine property updates are reported.
    // Expiration interval for machine metadata.
    public static final String PROPERTY_MACHINE_AGENT_MACHINE_METADATA_EXPIRATION_INTERVAL = "appdynamics.machine.agent.machineMetadataExpirationInterval";

    /**
     * Configures the initial retry period for any controller request.
     */
    public static final String PROPERTY_REQUEST_INITIAL_RETRY_PERIOD = "appdynamics.machine.agent.request.initialRetryPeriod";
    /**
     * Configures the max retry period for any controller request.
     */
    public static final String PROPERTY_REQUEST_MAX_RETRY_PERIOD = "appdynamics.machine.agent.request.maxRetryPeriod";
    /**
     * Configures the maximum number of retries for any controller request.
     */
    public static final String PROPERTY_REQUEST_MAX_RETRIES = "appdynamics.machine.agent.request.maxRetries";
    /**
     * The core pool size of the ScheduledExecutorService to schedule extension jobs.
     */
    public static final String PROPERTY_EXTENSIONS_SCHEDULER_CORE_POOL_SIZE = "appdynamics.machine.agent.extensions.scheduler.corePoolSize";
    /**
     * Timeout in milliseconds for shutting down the extensions scheduler.
     */
    public static final String PROPERTY_EXTENSIONS_SHUTDOWN_TIMEOUT = "appdynamics.machine.agent.extensions.scheduler.shutdownTimeoutMillis";
    /** Property to control the extensions directory for individual extension installs. */
    public static final String PROPERTY_EXTENSIONS_DIRECTORY = "appdynamics.machine.agent.extensions.directory";
    /**
     * These three extension keys end in Millis, like the other timing keys in this class that
     * carry the suffix.
     */
    public static final String PROPERTY_EXTENSIONS_UPDATE_INTERVAL_MILLIS = "appdynamics.machine.agent.extensions.updateIntervalMillis";
    /**
     * The start-time key precedes the stop-time key and is a distinct property.
     */
    public static final String PROPERTY_EXTENSIONS_MAX_START_TIME_MILLIS = "appdynamics.machine.agent.extensions.maxStartTimeMillis";
    /**
     * The stop-time key mirrors the start-time key above; both are separate properties.
     */
    public static final String PROPERTY_EXTENSIONS_MAX_STOP_TIME_MILLIS = "appdynamics.machine.agent.extensions.maxStopTimeMillis";
    /**
     * Frequency config update for the new SAM Agent.
     */
    public static final String PROPERTY_SAM_CONFIG_UPDATE_INTERVAL_MILLIS = "appdynamics.machine.agent.sam.config.updateIntervalMillis";
    /**
     * Frequency of sending the state for the new SAM Agent.
     */
    public static final String PROPERTY_SAM_STATE_UPDATE_INTERVAL_MILLIS = "appdynamics.machine.agent.sam.state.updateIntervalMillis";
    /**
     * Frequency of sending events periodically.
     */
    public static final String PROPERTY_SAM_EVENT_UPDATE_INTERVAL_MILLIS = "appdynamics.machine.agent.sam.event.updateIntervalMillis";
    /** Config read intervals and timeouts. */
    public static final String PROPERTY_MAIN_CONFIG_UPDATE_INTERVAL_MILLIS = "appdynamics.machine.agent.config.updateIntervalMillis";
    /**
     * The key above ends in updateIntervalMillis, and a separate key further down ends in
     * updateInterval with no suffix. They differ only by that suffix, so they are two distinct
     * properties, and setting one leaves the other unset.
     */
    public static final String PROPERTY_MAIN_CONFIG_TIMEOUT_MILLIS = "appdynamics.machine.agent.config.timeoutMillis";
    /** Legacy bring-up maximum wait and retry times in milliseconds. */
    public static final String PROPERTY_LEGACY_BRINGUP_MAX_WAIT_TIME = "appdynamics.machine.agent.legacy.maxWaitTimeMillis";
    /**
     * The retry time pairs with the maximum wait key above; both key strings end in Millis.
     */
    public static final String PROPERTY_LEGACY_BRINGUP_RETRY_TIME = "appdynamics.machine.agent.legacy.retryTimeMillis";
    /** Where agent logs are written to. */
    @Deprecated
    public static final String PROPERTY_LOGGING_DIR = "appdynamics.agent.logging.dir";
    /** Log directory for the new SAM agent. */
    public static final String PROPERTY_LOGS_DIR = "appdynamics.agent.logs.dir";
    /**
     * The runtime directory is a separate key from the logs directory above.
     */
    public static final String PROPERTY_RUNTIME_DIR = "appdynamics.agent.runtime.dir";
    // Specifies whether the machine agent will send registration requests to create a Node if it is not found during the registration of a network interface
    public static final String PROPERTY_MACHINE_REGISTRATION_CREATE_NODE = "appdynamics.machine.agent.registration.createNodeIfAbsent";
    /**
     * This key holds a single true or false switch and names no compression level.
     */
    public static final String PROPERTY_CLIENT_GZIP_ENABLED = "appdynamics.machine.agent.clientGzipEnabled"; // Enables gzip compression between machine agent and controller.
    /**
     * This key is kept as a public constant so existing references still compile. It is marked
     * deprecated beside the general compatibility mode key below, and the two key strings differ,
     * so each is looked up on its own.
     */
    @Deprecated
    public static final String PROPERTY_MACHINE_DOTNET_COMPATIBILITY_MODE = "appdynamics.machine.agent.dotnetCompatibilityMode";
    /**
     * Unlike the deprecated dotnet key above it, this compatibility mode key carries no
     * deprecation mark.
     */
    public static final String PROPERTY_MACHINE_COMPATIBILITY_MODE = "appdynamics.machine.agent.compatibilityMode";  // Enables compatibility mode
    // Enables sigar collection for the machine agent
    public static final String PROPERTY_EXTENSIONS_SIM_SIGAR_COLLECTION_ENABLED = "appdynamics.machine.agent.extensions.sim.sigarCollectorEnabled";
    // Option of running collectors when configuration changes
    public static final String PROPERTY_MACHINE_MONITORING_MODE = "appdynamics.machine.agent.dynamicMonitoring.mode";
    // How frequently to check whether agent configuration has been updated
    public static final String PROPERTY_MACHINE_AGENT_CONFIG_UPDATE_INTERVAL = "appdynamics.machine.agent.config.updateInterval";
    // Enables or disables agent configuration updates
    public static final String PROPERTY_MACHINE_AGENT_CONFIG_UPDATE_ENABLED = "appdynamics.machine.agent.config.updateEnabled";
    // Repetitive logging time to turnover in minutes
    public static final String PROPERTY_EXTENSIONS_REPETITIVE_LOGGER_TIME_MINS = "appdynamics.machine.agent.repetitiveLogging.turnoverTimeInMinutes";
    // Max message limit to cache for repetitive logging
    public static final String PROPERTY_EXTENSIONS_REPETITIVE_LOGGER_MESSAGE_LIMIT = "appdynamics.machine.agent.repetitiveLogging.messageLimit";
    /**
     * The cache size is a separate key from the message limit above, so the two bounds are
     * configured independently.
     */
    public static final String PROPERTY_EXTENSIONS_REPETITIVE_LOGGER_CACHE_SIZE = "appdynamics.machine.agent.repetitiveLogging.maxCacheSize";
    // Enable/disable docker monitoring
    public static final String PROPERTY_DOCKER_ENABLED = "appdynamics.docker.enabled";
    // Override the default docker engine URL
    public static final String PROPERTY_DOCKER_ENGINE_URL = "appdynamics.docker.engine.url";
    /**
     * The pool size is a count given under its own docker key, apart from the extensions scheduler
     * pool size key.
     */
    public static final String PROPERTY_DOCKER_METRIC_COLLECTOR_POOL_SIZE = "appdynamics.docker.metric.collector.pool.size";
    /**
     * This key lives under appdynamics.docker and is distinct from the machine registration
     * interval key above, so each interval is set independently.
     */
    public static final String PROPERTY_CONTAINER_REGISTRATION_INTERVAL = "appdynamics.docker.container.registration.interval"; // Container registration interval
    /**
     * The value is read as a regular expression, so regex metacharacters such as dots need
     * escaping to match literally.
     */
    public static final String PROPERTY_CONTAINER_PROCESS_SELECTOR_BLACKLIST_REGEX = "appdynamics.docker.container.process.selector.blacklist.regex"; // Container process blacklist regex to be used
    // Container name blacklist regex to be used
    public static final String PROPERTY_CONTAINER_NAME_SELECTOR_BLACKLIST_REGEX = "appdynamics.docker.container.name.selector.blacklist.regex";
    /**
     * This switch is a separate key from the name blacklist regex above, and the two are set
     * independently.
     */
    public static final String PROPERTY_USE_CONTAINER_NAME_SELECTOR = "appdynamics.docker.use.container.name.selector"; // Enable/disable the container name selector
    // Enable/disable inclusion of machine agent's container
    public static final String PROPERTY_USE_MONITOR_MACHINE_AGENT_CONTAINER = "appdynamics.docker.use.monitor.machine.agent.container";
    // Enable/disable passing the container ID as a host ID
    public static final String PROPERTY_CONTAINER_USE_CONTAINER_ID_AS_HOST_ID_ENABLED = "appdynamics.docker.container.containerIdAsHostId.enabled";
    // Enable/disable cgroup based monitoring for container metrics collection
    public static final String PROPERTY_CONTAINER_COLLECTION_CGROUP_ENABLED = "appdynamics.docker.container.collection.cgroup.enabled";
    // Override the default cgroup filesystem root path
    public static final String PROPERTY_CONTAINER_COLLECTION_CGROUP_FILESYSTEM_ROOT_PATH = "appdynamics.docker.container.collection.cgroup.filesystem.root.path";
    // Enable/disable controller triggered collection of host metrics and config entirely
    public static final String PROPERTY_MACHINE_MONITORING_ENABLED = "appdynamics.machine.agent.dynamicMonitoring.enabled";
    // Controls if collector scripts are run with piping
    public static final String PROPERTY_MACHINE_PIPE_COLLECTOR_SCRIPT_ENABLED = "appdynamics.machine.agent.collectorScript.pipingEnabled";
    // Sets the metric aggregation frequency.
    public static final String PROPERTY_METRIC_AGGREGATION_FREQUENCY = "envmonitor.aggregation.frequency";
    // Determines whether free and used volume metrics are calculated using the "df" command.
    public static final String PROPERTY_CALC_USED_PCT_SAME_AS_DF = "appdynamics.machine.agent.extensions.calcVolumeFreeAndUsedWithDfCommand";
    // Controls whether to collect memory metrics using free command on Linux.
    public static final String PROPERTY_COLLECT_MEMORY_METRICS_USING_FREE_COMMAND = "appdynamics.machine.agent.collect.memoryMetrics.using.free.command";
    // Controls whether to collect memory metrics using the vmstat command.
    public static final String PROPERTY_COLLECT_MEMORY_METRICS_USING_VMSTAT_COMMAND = "appdynamics.machine.agent.collect.memoryMetrics.using.vmstat.command";
    /**
     * This key is written in full under appdynamics.machine.agent.windows, apart from the other
     * CPU and memory keys.
     */
    public static final String PROPERTY_MACHINE_AGENT_WINDOWS_ADJUST_CPU_STEAL_IN_CPU_USED_PCT = "appdynamics.machine.agent.windows.adjust.cpu.steal.in.cpu.used.pct";
    // Enable/disable containerd container monitoring
    public static final String PROPERTY_CONTAINERD_ENABLED = "appdynamics.containerd.enabled";
    /** Enable/disable machine agent registration resilience. */
    public static final String PROPERTY_REGISTRATION_RESILIENCE_ENABLED = "appdynamics.machine.agent.registration.resilience.enabled";
    // Enable/disable use of old cpu usage percentage metric for containers
    public static final String PROPERTY_CONTAINER_OLD_CPU_METRIC_KEY_ENABLED = "appdynamics.machine.agent.container.old.cpu.metric.key.enabled";
    // Enables or disables process metric collection
    public static final String PROPERTY_PROCESS_LEVEL_METRICS_ENABLED = "appdynamics.machine.agent.process.metrics.enabled";
    // Maximum number of processes to monitor
    public static final String PROPERTY_MAX_MONITORED_PROCESSES = "appdynamics.machine.agent.maxProcesses";
    // Namespace where the DCGM Exporter service is deployed and accessible within the cluster, e.g. gpu-operator
    public static final String PROPERTY_DCGM_EXPORTER_SERVICE_NAMESPACE = "appdynamics.machine.agent.dcgm.exporter.service.namespace";
    // Name of the DCGM Exporter service.
    public static final String PROPERTY_DCGM_EXPORTER_SERVICE_NAME = "appdynamics.machine.agent.dcgm.exporter.service.name";
    // Port on which the DCGM Exporter service exposes metrics for scraping.
    public static final String PROPERTY_DCGM_EXPORTER_SERVICE_PORT = "appdynamics.machine.agent.dcgm.exporter.service.port";
    // Host IP or DNS name of the DCGM Exporter service, e.g. localhost or dcgm-exporter.example.com
    public static final String PROPERTY_DCGM_EXPORTER_SERVICE_HOST = "appdynamics.machine.agent.dcgm.exporter.service.host";
    /**
     * Enables or disables GPU metric collection.
     */
    public static final String PROPERTY_GPU_ENABLED = "appdynamics.machine.agent.gpu.enabled";
    // Enables or disables GPU metric collection using NVML library.
    public static final String PROPERTY_GPU_COLLECTION_NVML_ENABLED = "appdynamics.machine.agent.gpu.collection.nvml.enabled";
    // How frequently to collect GPU metrics.
    public static final String PROPERTY_GPU_COLLECTION_SAMPLING_INTERVAL = "appdynamics.machine.agent.gpu.collection.sampling.interval";
}
