// Stand-in for the maker's agent configuration library, which cannot be had: the controller an agent reports to and the ids it was given.
package com.fenvetra.ee.agent.configuration.identity;

import com.fenvetra.ee.util.httpclient.TrustManagerShouldDoDefaultValidation;
import com.fenvetra.ee.util.javaspecific.mutable.ADBoolean;

public class AgentIdentity {

    private final String controllerHost;
    private final int controllerPort;
    private volatile String machineInstanceID;
    private String agentID;
    private String nodeID;
    private String userName;
    private String password;
    private ADBoolean sslEnabled;
    private TrustManagerShouldDoDefaultValidation trustManagerValidation;

    public AgentIdentity(String controllerHost, int controllerPort) {
        this.controllerHost = controllerHost;
        this.controllerPort = controllerPort;
    }

    public AgentIdentity(String controllerHost, String machineInstanceID, int controllerPort, String userName,
                         String password, ADBoolean sslEnabled,
                         TrustManagerShouldDoDefaultValidation trustManagerValidation) {
        this(controllerHost, controllerPort);
        this.machineInstanceID = machineInstanceID;
        this.userName = userName;
        this.password = password;
        this.sslEnabled = sslEnabled;
        this.trustManagerValidation = trustManagerValidation;
    }

    AgentIdentity(String controllerHost, int controllerPort, String machineInstanceID, String agentID, String nodeID,
                  String userName, String password) {
        this(controllerHost, controllerPort);
        this.machineInstanceID = machineInstanceID;
        this.agentID = agentID;
        this.nodeID = nodeID;
        this.userName = userName;
        this.password = password;
    }

    public String getControllerHost() {
        return controllerHost;
    }

    public int getControllerPort() {
        return controllerPort;
    }

    public String getMachineInstanceID() {
        return machineInstanceID;
    }

    public void setMachineInstanceID(String machineInstanceID) {
        this.machineInstanceID = machineInstanceID;
    }

    public String getAgentID() {
        return agentID;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    String getUserName() {
        return userName;
    }

    String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "AgentIdentity[controller=" + controllerHost + ":" + controllerPort + ", machineInstanceID=" + machineInstanceID
                + ", agentID=" + agentID + ", nodeID=" + nodeID + "]";
    }
}
