/*
 * Holds, as public static final String constants, the names of the APPDYNAMICS_* environment
 * variables for controller connection, agent identity, machine hierarchy, SIM, Docker, containerd,
 * memory collection, cache expiry, registration, process metrics, DCGM exporter and GPU settings.
 * The class has no logic. Each member is only a key, so other code can refer to a setting through
 * a constant instead of repeating the literal text.
 */
package com.appdynamics.agent.sim;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Lombok generates a private no-argument constructor. Together with final, this means the class
 * can be neither instantiated nor subclassed, so it serves purely as a constant holder.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class EnvironmentVariables {
    /**
     * Each value is a compile-time constant, which Java inlines into every class that reads it.
     * After changing a value, recompile those classes too, or they keep the old key.
     */
    public static final String ENV_VAR_CONTROLLER_HOST = "APPDYNAMICS_CONTROLLER_HOST_NAME";
    public static final String ENV_VAR_CONTROLLER_PORT = "APPDYNAMICS_CONTROLLER_PORT";
    public static final String ENV_VAR_CONTROLLER_SSL_ENABLED = "APPDYNAMICS_CONTROLLER_SSL_ENABLED";
    /**
     * The application, tier, node and account keys below share the APPDYNAMICS_AGENT_ prefix,
     * while the controller keys above use APPDYNAMICS_CONTROLLER_.
     */
    public static final String ENV_VAR_APPLICATION_NAME = "APPDYNAMICS_AGENT_APPLICATION_NAME";
    public static final String ENV_VAR_TIER_NAME = "APPDYNAMICS_AGENT_TIER_NAME";
    public static final String ENV_VAR_NODE_NAME = "APPDYNAMICS_AGENT_NODE_NAME";
    public static final String ENV_VAR_ACCOUNT_NAME = "APPDYNAMICS_AGENT_ACCOUNT_NAME";
    /**
     * Only the name of the variable is kept here; the access key itself is never stored in this
     * class.
     */
    public static final String ENV_VAR_ACCOUNT_ACCESS_KEY = "APPDYNAMICS_AGENT_ACCOUNT_ACCESS_KEY";
    /**
     * The constant name leaves out part of the value (MACHINE_PATH versus MACHINE_HIERARCHY_PATH),
     * so match a deployment's variable by the string value, not by the constant name.
     */
    public static final String ENV_VAR_MACHINE_PATH = "APPDYNAMICS_MACHINE_HIERARCHY_PATH";
    public static final String ENV_VAR_CLUSTER_NAME = "APPDYNAMICS_CLUSTER_NAME";
    public static final String ENV_VAR_MACHINE_REGISTRATION_INTERVAL = "APPDYNAMICS_MACHINE_REGISTRATION_INTERVAL";
    /**
     * The same mismatch applies here: HOST_ID maps to APPDYNAMICS_AGENT_UNIQUE_HOST_ID.
     */
    public static final String ENV_VAR_HOST_ID = "APPDYNAMICS_AGENT_UNIQUE_HOST_ID";
    public static final String ENV_VAR_SIM_ENABLED = "APPDYNAMICS_SIM_ENABLED";
    public static final String ENV_VAR_SIM_BASIC_ENABLED = "APPDYNAMICS_SIM_BASIC_ENABLED";
    public static final String ENV_VAR_DYNAMIC_MONITORING_MODE = "APPDYNAMICS_DYNAMIC_MONITORING_MODE";
    public static final String ENV_VAR_DYNAMIC_MONITORING_ENABLED = "APPDYNAMICS_DYNAMIC_MONITORING_ENABLED";
    /**
     * Every Docker key from here through the cgroup filesystem root path has a value beginning
     * with APPDYNAMICS_DOCKER_, even where the constant name differs, as with MOUNTED_HOSTROOT
     * versus MOUNTED_HOST_ROOT.
     */
    public static final String ENV_VAR_DOCKER_ENABLED = "APPDYNAMICS_DOCKER_ENABLED";
    public static final String ENV_VAR_DOCKER_ENGINE_URL = "APPDYNAMICS_DOCKER_ENGINE_URL";
    public static final String ENV_VAR_DOCKER_METRIC_COLLECTOR_POOL_SIZE = "APPDYNAMICS_DOCKER_METRIC_COLLECTOR_POOL_SIZE";
    public static final String ENV_VAR_APPDYNAMICS_DOCKER_MOUNTED_HOSTROOT = "APPDYNAMICS_DOCKER_MOUNTED_HOST_ROOT";
    public static final String ENV_VAR_DOCKER_CONTAINER_REGISTRATION_INTERVAL = "APPDYNAMICS_DOCKER_CONTAINER_REGISTRATION_INTERVAL";
    public static final String ENV_VAR_DOCKER_CONTAINER_PROCESS_SELECTOR_BLACKLIST_REGEX = "APPDYNAMICS_DOCKER_CONTAINER_PROCESS_SELECTOR_BLACKLIST_REGEX";
    public static final String ENV_VAR_DOCKER_USE_CONTAINER_NAME_SELECTOR = "APPDYNAMICS_DOCKER_USE_CONTAINER_NAME_SELECTOR";
    public static final String ENV_VAR_DOCKER_MONITOR_MACHINE_AGENT_CONTAINER = "APPDYNAMICS_DOCKER_MONITOR_MACHINE_AGENT_CONTAINER";
    public static final String ENV_VAR_DOCKER_CONTAINER_NAME_SELECTOR_BLACKLIST_REGEX = "APPDYNAMICS_DOCKER_CONTAINER_NAME_SELECTOR_BLACKLIST_REGEX";
    public static final String ENV_VAR_DOCKER_CONTAINER_USE_CONTAINER_ID_AS_HOST_ID_ENABLED = "APPDYNAMICS_DOCKER_CONTAINER_USE_CONTAINER_ID_AS_HOST_ID_ENABLED";
    public static final String ENV_VAR_DOCKER_CONTAINER_COLLECTION_CGROUP_FILESYSTEM_ROOT_PATH = "APPDYNAMICS_DOCKER_CONTAINER_COLLECTION_CGROUP_FILESYSTEM_ROOT_PATH";
    /**
     * These two memory keys are separate variables, one naming the free command and one naming the
     * vmstat command.
     */
    public static final String ENV_VAR_COLLECT_MEMORY_METRICS_USING_FREE_COMMAND = "APPDYNAMICS_COLLECT_MEMORY_METRICS_USING_FREE_COMMAND";
    public static final String ENV_VAR_COLLECT_MEMORY_METRICS_USING_VMSTAT_COMMAND = "APPDYNAMICS_COLLECT_MEMORY_METRICS_USING_VMSTAT_COMMAND";
    public static final String ENV_VAR_MACHINE_METADATA_CACHE_EXPIRATION_INTERVAL = "APPDYNAMICS_MACHINE_METADATA_CACHE_EXPIRATION_INTERVAL";
    public static final String ENV_VAR_MACHINE_PROPERTIES_CACHE_EXPIRATION_INTERVAL = "APPDYNAMICS_MACHINE_PROPERTIES_CACHE_EXPIRATION_INTERVAL";
    public static final String ENV_VAR_MACHINE_AGENT_WINDOWS_ADJUST_CPU_STEAL_IN_CPU_USED_PCT = "APPDYNAMICS_MACHINE_AGENT_WINDOWS_ADJUST_CPU_STEAL_IN_CPU_USED_PCT";
    public static final String ENV_VAR_CONTAINERD_ENABLED ="APPDYNAMICS_CONTAINERD_ENABLED";
    /**
     * As with the access key, this holds the variable name only, not a password.
     */
    public static final String ENV_VAR_CONTROLLER_KEYSTORE_PASSWORD ="APPDYNAMICS_CONTROLLER_KEYSTORE_PASSWORD";
    public static final String ENV_VAR_CONTROLLER_KEYSTORE_FILENAME ="APPDYNAMICS_CONTROLLER_KEYSTORE_FILENAME";
    public static final String ENV_VAR_DATA_COLLECTOR_SAMPLING_INTERVAL ="APPDYNAMICS_DATA_COLLECTOR_SAMPLING_INTERVAL";
    /**
     * From here on, the values carry an APPDYNAMICS_MACHINE_AGENT_ prefix that the constant names
     * drop. For example, ENV_VAR_GPU_ENABLED maps to APPDYNAMICS_MACHINE_AGENT_GPU_ENABLED, and
     * PROCESS_LEVEL_METRICS maps to PROCESS_METRICS.
     */
    public static final String ENV_VAR_REGISTRATION_RESILIENCE_ENABLED ="APPDYNAMICS_MACHINE_AGENT_REGISTRATION_RESILIENCE_ENABLED";
    public static final String ENV_VAR_CONTAINER_OLD_CPU_METRIC_KEY_ENABLED = "APPDYNAMICS_MACHINE_AGENT_CONTAINER_OLD_CPU_METRIC_KEY_ENABLED";
    public static final String ENV_VAR_PROCESS_LEVEL_METRICS_ENABLED = "APPDYNAMICS_MACHINE_AGENT_PROCESS_METRICS_ENABLED";
    /**
     * The namespace, name, port and host of the DCGM exporter are four distinct variables. The
     * port is named here as a string key like the others.
     */
    public static final String ENV_VAR_DCGM_EXPORTER_SERVICE_NAMESPACE = "APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_NAMESPACE";
    public static final String ENV_VAR_DCGM_EXPORTER_SERVICE_NAME = "APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_NAME";
    public static final String ENV_VAR_DCGM_EXPORTER_SERVICE_PORT = "APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_PORT";
    public static final String ENV_VAR_DCGM_EXPORTER_SERVICE_HOST = "APPDYNAMICS_MACHINE_AGENT_DCGM_EXPORTER_SERVICE_HOST";

    public static final String ENV_VAR_GPU_ENABLED = "APPDYNAMICS_MACHINE_AGENT_GPU_ENABLED";

}
