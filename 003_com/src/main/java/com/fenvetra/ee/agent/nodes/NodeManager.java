/*
 * Loads a map of application component nodes, keyed by a unique local ID, from nodes.xml under the
 * agent install directory, and can write that map back to the same file. refreshNodeInfo looks a
 * node up in that map and rewrites the node ID in the identity file of each of its monitors. The
 * constructor fixes the config path that saving later reuses.
 */
package com.fenvetra.ee.agent.nodes;

import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.configuration.ConfigException;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.XMLIdentityManager;
import com.fenvetra.ee.agent.nodes.xml.NodeConfigParser;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class NodeManager {

    private static Logger logger = Logger.getLogger(NodeManager.class.getName());

    public final static String NODES_CONFIG_FILE = "nodes.xml";

    private String nodesConfigFile;

    /**
     * Starts empty, so getNodes and saveCurrentInfo still work when no nodes directory exists.
     */
    private Map<String, ApplicationComponentNode> nodes = new HashMap<>();

    public NodeManager(String agentInstallDir) throws IOException, ParserConfigurationException, SAXException {

        // For install dir /opt/agent this yields /opt/agent/nodes/nodes.xml.
        this.nodesConfigFile = agentInstallDir + File.separator + "nodes" + File.separator + NODES_CONFIG_FILE;

        // Only the directory is checked here; the parser is then handed the file path inside it.
        if(new File(agentInstallDir + File.separator +"nodes").exists()) {
            System.out.println("parsing nodes config.....");
            NodeConfigParser nodeParser = new NodeConfigParser(this.nodesConfigFile);

            this.nodes = nodeParser.getConfiguredNodes();
        }
    }

    public Map<String, ApplicationComponentNode> getNodes() {
        return nodes;
    }

    public void setNodes(Map<String, ApplicationComponentNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Writes to the constructor's path whether or not anything was loaded from it.
     */
    public void saveCurrentInfo() throws IOException {
        NodeConfigParser.persistConfig(nodesConfigFile,nodes);
    }

    public void refreshNodeInfo (String uniqueLocalID, String nodeID) {
        ApplicationComponentNode node = nodes.get(uniqueLocalID);
        if(node != null) {
            for(NodeMonitor nodeMonitor : node.getNodeMonitors()) {
                String nodeIdentityFile = nodeMonitor.getNodeIdentityFilePath();
                XMLIdentityManager xmlIdentityManager = new XMLIdentityManager(new Log4JLogger(logger));
                try {
                    AgentIdentity agentIdentity = xmlIdentityManager.configureInstance(new String[]{nodeIdentityFile});
                    agentIdentity.setNodeID(nodeID);
                    System.out.println("saving identity -");
                    xmlIdentityManager.saveAgentIdentity(agentIdentity);

                } catch (ConfigException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // An unknown ID changes no identity file.
            System.out.println("Node not found.");
        }
    }
}
