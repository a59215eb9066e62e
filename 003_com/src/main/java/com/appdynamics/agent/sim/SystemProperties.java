/*
 * Holds, as constants, the names of the system properties the agent reads. Exactly twelve of them
 * have a counterpart in EnvironmentVariables: controller host, port and SSL, application, tier and
 * node names, account name and access key, host id, machine path, registration interval, and SIM
 * enabled. The bootstrap config file, orchestration, home dir, SSL validation and protocol,
 * aggregator, metrics-limit and proxy names have none.
 */
package com.appdynamics.agent.sim;

/**
 * This class provides the names of the system properties
 * read by the agent.
 * The environment variables that can replace some of them are in
 * {@link EnvironmentVariables}.
 */
public final class SystemProperties {
    public static final String PROPERTY_BOOTSTRAP_CONFIG = "appdynamics.machine.agent.configFile";
    public static final String PROPERTY_CONTROLLER_HOST = "appdynamics.controller.hostName";
    public static final String PROPERTY_CONTROLLER_PORT = "appdynamics.controller.port";
    public static final String PROPERTY_CONTROLLER_SSL_ENABLED = "appdynamics.controller.ssl.enabled";
    public static final String PROPERTY_APPLICATION_NAME = "appdynamics.agent.applicationName";
    public static final String PROPERTY_TIER_NAME = "appdynamics.agent.tierName";
    public static final String PROPERTY_NODE_NAME = "appdynamics.agent.nodeName";
    public static final String PROPERTY_ACCOUNT_NAME = "appdynamics.agent.accountName";
    public static final String PROPERTY_ACCOUNT_ACCESS_KEY = "appdynamics.agent.accountAccessKey";
    public static final String PROPERTY_HOST_ID = "appdynamics.agent.uniqueHostId";
    /**
     * Unlike the names on either side of it, this one has no environment variable in
     * EnvironmentVariables.
     */
    public static final String PROPERTY_ORCHESTRATION_ENABLED = "appdynamics.agent.enableOrchestration";
    public static final String PROPERTY_MACHINE_PATH = "appdynamics.machine.agent.hierarchyPath";
    public static final String PROPERTY_MACHINE_REGISTRATION_INTERVAL = "appdynamics.machine.agent.registration.interval";
    public static final String PROPERTY_AGENT_HOME_DIR = "Agent-Install-Dir";
    public static final String PROPERTY_FORCE_FULL_SSL_CERT_CHAIN_VALIDATION = "appdynamics.force.default.ssl.certificate.validation";
    public static final String PROPERTY_SSL_PROTOCOL = "appdynamics.agent.ssl.protocol";
    /**
     * Main reads this with Boolean.getBoolean, so only "true" in any letter case turns it on. The
     * APPDYNAMICS_SIM_ENABLED environment variable can also turn it on, and either one is enough.
     */
    public static final String PROPERTY_SIM_ENABLED = "appdynamics.sim.enabled";
    public static final String PROPERTY_MACHINE_AGENT_AGGREGATOR_EXPIRATION_INTERVAL = "appdynamics.machine.agent.aggregatorExpiration.interval";
    public static final String PROPERTY_MACHINE_AGENT_MAX_MACHINE_METRICS = "appdynamics.machine.agent.maxMachineMetrics";

    /** {@link #PROPERTY_PROXY_HOST} */
    public static final String PROPERTY_AD_PROXY_HOST = "appdynamics.http.proxyHost";

    /** {@link #PROPERTY_PROXY_PORT} */
    public static final String PROPERTY_AD_PROXY_PORT = "appdynamics.http.proxyPort";

    /** Proxy host */
    public static final String PROPERTY_PROXY_HOST = "com.fenvetra.httpclientwrapper.proxyHost";

    /** Proxy port */
    public static final String PROPERTY_PROXY_PORT = "com.fenvetra.httpclientwrapper.proxyPort";

    /** Proxy user name */
    public static final String PROPERTY_PROXY_USERNAME = "appdynamics.http.proxyUser";

    /** Proxy password file */
    public static final String PROPERTY_PROXY_PASSWORD_FILE = "appdynamics.http.proxyPasswordFile";

    private SystemProperties() {
        //Forbid instantiation
    }
}
