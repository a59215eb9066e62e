/*
 * Loads node definitions from nodes/nodes.xml under an agent install directory into a map keyed by
 * unique local id. Callers can replace the map or write it back to the same path through
 * NodeConfigParser.persistConfig. Construction parses the file only when the nodes directory
 * exists; otherwise the map stays empty. refreshNodeInfo leaves the map unchanged and instead
 * rewrites the node id in each monitor's identity file.
 */
package com.fenvetra.ee.agent.nodes;

import javax.xml.parsers.ParserConfigurationException;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.configuration.identity.XMLIdentityManager;
import com.fenvetra.ee.agent.configuration.impl.ConfigException;
import com.fenvetra.ee.agent.nodes.xml.NodeConfigParser;
import com.fenvetra.ee.util.log4j.Log4JLogger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeManager{
	private static Logger logger = LogManager.getLogger(NodeManager.class.getName());
	public static final String NODES_CONFIG_FILE = "nodes.xml";
	private String nodesConfigFile;
	private Map<String, ApplicationComponentNode> nodes = new HashMap<String, ApplicationComponentNode>();
	public NodeManager(String agentInstallDir) throws IOException, ParserConfigurationException, SAXException {
		// With install dir "/opt/agent" on a Unix host this becomes "/opt/agent/nodes/nodes.xml".
		// The path is kept even when nothing is parsed, so a later save still targets it.
		nodesConfigFile = agentInstallDir + File.separator + "nodes"+ File.separator + NODES_CONFIG_FILE;
		// Only the directory's existence is checked, not the file's.
		if(new File(agentInstallDir + File.separator + "nodes").exists()) {
			System.out.println("parsing nodes config.....");
			NodeConfigParser parser = new NodeConfigParser(nodesConfigFile);
			this.nodes = parser.getConfiguredNodes();
		}
	}
	public Map<String, ApplicationComponentNode> getNodes() {
		return nodes;
	}

	public void setNodes(Map<String, ApplicationComponentNode> nodes) {
		this.nodes = nodes;
	}

	public void saveCurrentInfo() throws IOException {
		NodeConfigParser.persistConfig(this.nodesConfigFile, this.nodes);
	}
	
	/**
	 * Looks up the node by unique local id, not by node id.
	 */
	public void refreshNodeInfo(String uniqueLocalID, String nodeID) {
		ApplicationComponentNode node = this.nodes.get(uniqueLocalID);
		if(node!= null) {
			for(NodeMonitor monitor : node.getNodeMonitors()) {
				String nodeIdentityFile = monitor.getNodeIdentityFilePath();
				// A fresh identity manager is built for each monitor's identity file.
				XMLIdentityManager idManager = new XMLIdentityManager(new Log4JLogger(logger));
				try {
					AgentIdentity identity = idManager.configureInstance(new String[]{nodeIdentityFile});
					identity.setNodeID(nodeID);
					System.out.println("saving identity -");
					idManager.saveAgentIdentity(identity);
				} catch (ConfigException e) {
					logger.error("Exception occurred while refreshing node info: {}",e.getMessage());
				}
			}
		}else{
			System.out.println("Node not found.");
		}
	}
}
