package com.appdynamics.agent.sim;

/**
 * This class provides the names of the environment
 * variables that can be set to replace system properties.
 * The matching system property names are in {@link SystemProperties}.
 */
public final class EnvironmentVariables {
    public static final String ENV_VAR_CONTROLLER_HOST = "APPDYNAMICS_CONTROLLER_HOST_NAME";
    public static final String ENV_VAR_CONTROLLER_PORT = "APPDYNAMICS_CONTROLLER_PORT";
    public static final String ENV_VAR_CONTROLLER_SSL_ENABLED = "APPDYNAMICS_CONTROLLER_SSL_ENABLED";
    public static final String ENV_VAR_APPLICATION_NAME = "APPDYNAMICS_AGENT_APPLICATION_NAME";
    public static final String ENV_VAR_TIER_NAME = "APPDYNAMICS_AGENT_TIER_NAME";
    public static final String ENV_VAR_NODE_NAME = "APPDYNAMICS_AGENT_NODE_NAME";
    public static final String ENV_VAR_ACCOUNT_NAME = "APPDYNAMICS_AGENT_ACCOUNT_NAME";
    public static final String ENV_VAR_ACCOUNT_ACCESS_KEY = "APPDYNAMICS_AGENT_ACCOUNT_ACCESS_KEY";
    public static final String ENV_VAR_MACHINE_PATH = "APPDYNAMICS_MACHINE_HIERARCHY_PATH";
    public static final String ENV_VAR_MACHINE_REGISTRATION_INTERVAL = "APPDYNAMICS_MACHINE_REGISTRATION_INTERVAL";
    public static final String ENV_VAR_HOST_ID = "APPDYNAMICS_AGENT_UNIQUE_HOST_ID";
    public static final String ENV_VAR_SIM_ENABLED = "APPDYNAMICS_SIM_ENABLED";

    private EnvironmentVariables() {
        //Forbid instantiation
    }
}
