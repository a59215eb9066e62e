/*
 * Names each source of machine tags. The integration name becomes the key prefix added by
 * DefaultMachineTags, and null means no prefix. The smart-agent entry is left unprefixed despite
 * having a name.
 */
package com.appdynamics.agent.sim.tags;

public enum MachineTagMapName {
    SERVER_MONITOR_CONFIG_TAG_MAP(null),
    AWS_INTEGRATION_TAG_MAP("AWS"),
    DOCKER_INTEGRATION_TAG_MAP("Docker"),
    CONTAINERD_INTEGRATION_TAG_MAP("Containerd"),
    K8S_INTEGRATION_TAG_MAP("K8s"),
    K8SNODE_INTEGRATION_TAG_MAP("K8sNode"),
    SMART_AGENT_INTEGRATION_TAG_MAP("SmartAgent"),
    AZURE_INTEGRATION_TAG_MAP("AZURE"),
    SNOW_INTEGRATION_TAG_MAP("ServiceNow");

    private final String integrationName;

    MachineTagMapName(String integrationName) {
        this.integrationName = integrationName;
    }

    public String getIntegrationName() {
        return integrationName;
    }
}
