/*
 * Declares each bootstrap setting the agent reads: controller connection and SSL, proxy,
 * credential store, request retries, extension scheduling, update intervals, and container, Docker
 * and GPU options. Every getter takes no arguments and returns a reference type, so a value may be
 * null. BootstrapConfigurationInvocationHandler depends on this: it treats null or an empty string
 * as unset and falls through to the next configuration in its list.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import java.util.List;

/**
 * Bootstrap configuration of the agent.
 *
 */
public interface BootstrapConfiguration extends SecurePropertiesConfiguration {
    /**
     * An implementation wrapped by the invocation handler must declare each getter in its own
     * class, because the handler finds it with getDeclaredMethod, and a missing or inherited
     * method ends in a ProvisionException.
     */
    String getControllerHost();

    Integer getControllerPort();

    Boolean getControllerSslEnabled();

    String getTrustStorePath();

    String getTrustStorePassword();

    String getKeyStorePath();

    String getAsymmetricKeyAlias();

    Boolean getSslClientAuthenticationEnabled();

    Boolean getFullSslValidationEnforced();

    String getSslProtocol();

    Boolean getOrchestrationEnabled();

    String getAccountName();

    /**
     * Returns machine hierarchy parts in the order of tier1, tier2, tier3, etc
     *
     * @return list of tiers of machine hierarchy
     */
    List<String> getMachineHierarchy();

    String getHostId();

    String getMachineName();

    /**
     * This period is in seconds, while most intervals below are in milliseconds, as their names
     * state.
     */
    Long getRegistrationPeriodSeconds();

    String getApplicationName();

    String getTierName();

    String getNodeName();

    String getAgentRuntimeDir();

    /**
     * Although deprecated, this getter is still part of the interface, so every implementation
     * must keep declaring it.
     */
    @Deprecated
    Boolean getAgentRegistrationForced();

    String getProxyHost();

    Integer getProxyPort();

    String getProxyUsername();

    String getProxyPasswordFile();

    Boolean getProxyUsePreemptiveAuth();

    Boolean getClientGzipEnabled();

    Boolean getUseEncryptedCredentials();

    String getCredentialStoreFilename();

    String getObfuscatedCredentialStorePassword();

    String getCredentialStoreFormat();

    Long getRequestInitialRetryPeriod();

    Long getRequestMaxRetryPeriod();

    Integer getRequestMaxRetries();

    Integer getExtensionsSchedulerCorePoolSize();

    Long getExtensionsSchedulerShutdownTimeoutMillis();

    String getExtensionsDirectory();

    Long getExtensionsUpdateIntervalMillis();

    Long getExtensionsMaxStartTimeMillis();

    Long getExtensionsMaxStopTimeMillis();

    Long getMetricAggregatorCacheExpirationTimeSeconds();

    Boolean getSimUserEnabled();

    Long getSamConfigUpdateIntervalMillis();

    Long getSamStateUpdateIntervalMillis();

    Long getMainConfigUpdateIntervalMillis();

    /**
     * AgentConfigurationModule binds its configuration timeout to this value.
     */
    Long getMainConfigTimeoutMillis();

    Boolean getCreateNodeIfAbsent();

    Boolean getSapMachine();

    Long getSamEventUpdateIntervalMillis();

    Boolean getCompatibilityMode();

    Long getAgentConfigUpdateIntervalSeconds();

    Boolean getAgentConfigUpdateEnabled();

    Boolean getDockerEnabled();

    String getDockerEngineUrl();

    Boolean getDmmUserEnabled();

    Boolean getUseSimpleHostname();

    String getBindMountOfHostRoot();

    Boolean getCollectMemoryMetricsUsingFreeCommandEnabled();

    Boolean getCollectMemoryMetricsUsingVmstatCommandEnabled();

    Boolean getMachineAgentWindowsAdjustCpuStealInCpuUsedPct();

    Boolean getContainerdEnabled();

    String getClusterName();

    Boolean getRegistrationResilienceEnabled();

    Boolean getContainerOldCpuMetricKeyEnabled();

    Boolean getProcessLevelMetricsEnabled();

    String getDcgmExporterServiceName();

    String getDcgmExporterServiceNamespace();

    Integer getDcgmExporterServicePort();

    String getDcgmExporterServiceHost();

    Boolean getGpuEnabled();

}
