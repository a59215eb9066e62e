package com.fenvetra.ee.agent.nodes;

import java.util.List;

/**
 * A node of nodes.xml: its controller node id, its type, the local id it is known by and the
 * monitors that report for it.
 */
public class ApplicationComponentNode {

    private final String nodeID;
    private final NodeType nodeType;
    private final String uniqueLocalId;
    private final List<NodeMonitor> nodeMonitors;

    public ApplicationComponentNode(String nodeID, NodeType nodeType, String uniqueLocalId, List<NodeMonitor> nodeMonitors) {
        this.nodeID = nodeID;
        this.nodeType = nodeType;
        this.uniqueLocalId = uniqueLocalId;
        this.nodeMonitors = nodeMonitors;
    }

    public String getNodeID() {
        return nodeID;
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public String getUniqueLocalId() {
        return uniqueLocalId;
    }

    public List<NodeMonitor> getNodeMonitors() {
        return nodeMonitors;
    }

    @Override
    public String toString() {
        return "ApplicationComponentNode[nodeID=" + nodeID + ", nodeType=" + nodeType + ", uniqueLocalId=" + uniqueLocalId
                + ", nodeMonitors=" + nodeMonitors + "]";
    }
}
