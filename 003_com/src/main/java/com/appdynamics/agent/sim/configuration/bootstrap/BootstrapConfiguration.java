package com.appdynamics.agent.sim.configuration.bootstrap;

import java.util.List;

/**
 * Bootstrap configuration of the agent. Implementations provide getters for all config-properties.
 */
public interface BootstrapConfiguration {

    /**
     * @return The host portion of the URL appointing to the AppDynamics Controller REST API.
     */
    String getControllerHost();

    /**
     * @return The port serving the Controller REST API.
     */
    int getControllerPort();

    /**
     * @return Whether the controller should be accessed over SSL.
     */
    boolean isControllerSslEnabled();

    /**
     * @return The absolute path pointing to the keystore.
     */
    String getKeyStorePath();

    /**
     * @return Whether the agent should do full SSL validation, both for certificates used for the certificate chain
     * and used in the certificate path
     */
    Boolean getFullSslValidationEnforced();

    /**
     * @return Protocol version for the controller ssl socket factory
     */
    String getSslProtocol();

    /**
     * @return Whether agent orchestration is enabled.
     */
    boolean isOrchestrationEnabled();

    /**
     * @return name of the account to associate with.
     */
    String getAccountName();

    /**
     * @return access key for registration with controller
     */
    String getAccountAccessKey();

    /**
     * @return The machine hierarchy path, defined as a list of strings (e.g. ["usa west", "sfo west"]) indicating
     * the location of the current machine.
     */
    List<String> getMachineHierarchy();

    /**
     * @return The host id (aka register unique host identifier).
     */
    String getHostId();

    /**
     * @return The <code>machineName</code>.
     */
    String getMachineName();

    /**
     * @return The period between registration attempts, in seconds, of an agent starting up without (yet) having
     * an <code>agentId</code> assigned.
     */
    long getRegistrationPeriodSeconds();

    /**
     * @return The name of the application that this node belongs to.
     */
    @Deprecated
    String getApplicationName();

    /**
     * @return The name of the tier the node belongs to.
     */
    @Deprecated
    String getTierName();

    /**
     * @return The name of the node.
     */
    @Deprecated
    String getNodeName();

    /**
     * @return true if the node must always register with controller
     */
    @Deprecated
    boolean isAgentRegistrationForced();

    /**
     * Proxy settings. Each getter returns a reference type, so an implementation can return null
     * for any of them.
     */
    String getProxyHost();

    /**
     * Boxed Integer, unlike the int from getControllerPort, so an unset proxy port can be null
     * rather than 0.
     */
    Integer getProxyPort();

    String getProxyUsername();

    /**
     * Typed only as a String here. Unlike the other proxy getters, its name refers to a file.
     */
    String getProxyPasswordFile();

}
