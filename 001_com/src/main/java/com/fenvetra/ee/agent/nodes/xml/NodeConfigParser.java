/*
 * Reads and writes the nodes XML format. The root holds "node" children; each has type and
 * unique-local-id attributes, a node-id text child, and "monitor" children that carry name and
 * type attributes plus a node-identity-file-path text. getConfiguredNodes parses the file given to
 * the constructor, passing each node element through parseNode, and builds a map keyed by unique
 * local id. persistConfig builds a new document with root "nodes", fills it through convertToXML,
 * and saves it to the given path. Enum names are written lower-case and upper-cased again on read
 * before valueOf.
 */
package com.fenvetra.ee.agent.nodes.xml;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.nodes.ApplicationComponentNode;
import com.fenvetra.ee.agent.nodes.NodeMonitor;
import com.fenvetra.ee.agent.nodes.NodeTagNames;
import com.fenvetra.ee.agent.nodes.NodeType;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.MonitorType;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriteException;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeConfigParser implements NodeTagNames {
	private static final Logger logger = LogManager.getLogger(NodeConfigParser.class.getName());
	private String nodeConfigFile;
	public NodeConfigParser(String nodeConfigFile) {
		this.nodeConfigFile = nodeConfigFile;
	}
	
	public Map<String, ApplicationComponentNode> getConfiguredNodes() throws IOException, ParserConfigurationException, SAXException {
		System.out.println("parsing file ->" + nodeConfigFile);
		Document xmlDoc = XMLParseUtility.getXmlDocumentFromFile(new File(nodeConfigFile));
		System.out.println("read doc ->" + xmlDoc.getDocumentElement());
		Map<String, ApplicationComponentNode> nodes = new HashMap<String, ApplicationComponentNode>();
		// Only direct children named "node" are read; deeper or differently named elements are
		// ignored.
		List<Element> nodeElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(xmlDoc.getDocumentElement(), "node");
		for(Element nodeElement : nodeElements) {
			ApplicationComponentNode node = parseNode(nodeElement);
			// If two nodes share a unique-local-id, the later element replaces the earlier one in
			// the map.
			nodes.put(node.getUniqueLocalId(), node);
		}
		return nodes;
	}
	
	private ApplicationComponentNode parseNode(Element nodeElement) {
		String id = XMLParseUtility.getTextForTagForElement(nodeElement, "node-id");
		// The type attribute is upper-cased with the English locale, so "java" maps to
		// NodeType.JAVA. A value that matches no constant makes valueOf throw
		// IllegalArgumentException, which aborts the whole parse.
		NodeType nodeType = NodeType.valueOf(StringOperations.toUppercaseEnglishLocale((String) XMLParseUtility.getAttributeMapForElement(nodeElement).get("type")));
		String localID = (String) XMLParseUtility.getAttributeMapForElement(nodeElement).get("unique-local-id");
		List<NodeMonitor> nodeMonitors = new ArrayList<NodeMonitor>();
		for(Element monitorElement : XMLParseUtility.getListOfDirectSiblingsUnderWithName(nodeElement, "monitor")) {
			String monitorName = (String) XMLParseUtility.getAttributeMapForElement(monitorElement).get("name");
			// Monitor types follow the same rule as node types: upper-cased, then resolved by
			// valueOf, which throws on an unknown name.
			MonitorType monitorType = MonitorType.valueOf(StringOperations.toUppercaseEnglishLocale((String) XMLParseUtility.getAttributeMapForElement(monitorElement).get("type")));
			String nodeIdentityFilePath = XMLParseUtility.getTextForTagForElement(monitorElement, "node-identity-file-path");
			NodeMonitor nodeMonitor = new NodeMonitor(monitorName, monitorType, nodeIdentityFilePath);
			nodeMonitors.add(nodeMonitor);
		}
		return new ApplicationComponentNode(id, nodeType, localID, nodeMonitors);
	}
	
	/**
	 * Both checked XML exceptions are rethrown as IOException carrying the original's toString, so
	 * callers handle one exception type.
	 */
	public static void persistConfig(String nodesConfigFile, Map<String, ApplicationComponentNode> nodes) throws IOException {
		try {
			XMLWriter writer = new XMLWriter();
			Element root = writer.getDocument().createElement("nodes");
			writer.getDocument().appendChild(root);
			// Output order follows the map's iteration order. For a HashMap, such as the one
			// getConfiguredNodes returns, this need not match the order in the file that was read.
			for(ApplicationComponentNode node : nodes.values()) {
				root.appendChild(convertToXML(node, writer));					
			}
			System.out.println("SavING to FILE ------" + nodesConfigFile );
			writer.saveToFile(nodesConfigFile);
		}
		catch (ParserConfigurationException e) {
			logger.warn("Error saving Node configuration", e);
			throw new IOException(e.toString());
		} catch (XMLWriteException e) {
			logger.warn("Error saving Node configuration", e.getCause());
			throw new IOException(e.toString());
		}

	}
	/**
	 * Returns an element that is not yet attached to the document; the caller must append it, as
	 * persistConfig does under the root.
	 */
	public static Element convertToXML(ApplicationComponentNode node, XMLWriter writer) {
		Element nodeElement = writer.createElement("node");
		nodeElement.setAttribute("unique-local-id", node.getUniqueLocalId());
		// Lower-cased with the default locale, unlike the English-locale upper-casing used when
		// reading.
		nodeElement.setAttribute("type", node.getNodeType().name().toLowerCase());
		writer.addTextNode(nodeElement, "node-id", node.getNodeID()); 
		System.out.println("Node monitors in node ->" + node.getNodeMonitors());
		for(NodeMonitor nodeMonitor : node.getNodeMonitors()) {
			Element monitorNode = writer.createElement("monitor");
			monitorNode.setAttribute("name", nodeMonitor.getName());
			monitorNode.setAttribute("type", nodeMonitor.getMonitorType().name().toLowerCase());
			writer.addTextNode(monitorNode, "node-identity-file-path", nodeMonitor.getNodeIdentityFilePath());
			nodeElement.appendChild(monitorNode);
		}
		return nodeElement;
	}
}
