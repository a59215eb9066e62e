package com.appdynamics.agent.sim.tags;

public final class TagConstants {
    public static final String DELIM = "\u0000";
    public static final String CLUSTER_NODE_TAG_KEY = "Cluster Node";

    public static String getPrefixIntegrationWithTagKey(final String prefix, final String tagKey) {
        return prefix + DELIM + tagKey;
    }
}
