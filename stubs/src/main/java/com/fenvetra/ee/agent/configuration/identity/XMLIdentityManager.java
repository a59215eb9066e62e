// Stand-in for the maker's agent configuration library, which cannot be had: reads and writes an agent identity as XML.
package com.fenvetra.ee.agent.configuration.identity;

import com.fenvetra.ee.agent.configuration.impl.ConfigException;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The identity is kept in the controller-info document format: a root element holding
 * controller-host, controller-port, machine-instance-id, agent-id, node-id, user-name and password.
 * Saving writes to the file read last by {@link #configureInstance(String[])} and keeps the file's
 * other elements.
 */
public class XMLIdentityManager implements IIdentityManager {

    static final String ROOT = "controller-info";
    static final String CONTROLLER_HOST = "controller-host";
    static final String CONTROLLER_PORT = "controller-port";
    static final String MACHINE_INSTANCE_ID = "machine-instance-id";
    static final String AGENT_ID = "agent-id";
    static final String NODE_ID = "node-id";
    static final String USER_NAME = "user-name";
    static final String PASSWORD = "password";

    private final ILogger logger;
    private volatile File identityFile;

    public XMLIdentityManager(ILogger logger) {
        this.logger = logger;
    }

    public AgentIdentity getAgentIdentity(InputStream in) throws ConfigException {
        return toIdentity(parse(in));
    }

    /**
     * Reads the identity from the first of the files that exists.
     */
    public AgentIdentity configureInstance(String[] files) throws ConfigException {
        for (String file : files) {
            if (file == null || !new File(file).isFile()) {
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                AgentIdentity identity = toIdentity(parse(in));
                identityFile = new File(file);
                logger.info("Read agent identity from [" + file + "]");
                return identity;
            } catch (IOException e) {
                throw new ConfigException("Could not read identity file [" + file + "]", e);
            }
        }
        throw new ConfigException("None of the identity files exists: " + String.join(", ", files));
    }

    @Override
    public void saveAgentIdentity(AgentIdentity identity) throws ConfigException {
        File file = identityFile;
        if (file == null) {
            throw new ConfigException("No identity file has been configured");
        }
        try {
            Document document;
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    document = parse(in);
                }
            } else {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                document.appendChild(document.createElement(ROOT));
            }
            Element root = document.getDocumentElement();
            setValue(root, CONTROLLER_HOST, identity.getControllerHost());
            setValue(root, CONTROLLER_PORT, String.valueOf(identity.getControllerPort()));
            setValue(root, MACHINE_INSTANCE_ID, identity.getMachineInstanceID());
            setValue(root, AGENT_ID, identity.getAgentID());
            setValue(root, NODE_ID, identity.getNodeID());
            setValue(root, USER_NAME, identity.getUserName());
            setValue(root, PASSWORD, identity.getPassword());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(document), new StreamResult(file));
            logger.info("Saved agent identity to [" + file + "]");
        } catch (ConfigException e) {
            throw e;
        } catch (Exception e) {
            throw new ConfigException("Could not save identity file [" + file + "]", e);
        }
    }

    private static Document parse(InputStream in) throws ConfigException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new ConfigException("Could not parse agent identity: " + e.getMessage(), e);
        }
    }

    private static AgentIdentity toIdentity(Document document) throws ConfigException {
        Element root = document.getDocumentElement();
        String host = getValue(root, CONTROLLER_HOST);
        String port = getValue(root, CONTROLLER_PORT);
        if (host == null || port == null) {
            throw new ConfigException("The agent identity needs " + CONTROLLER_HOST + " and " + CONTROLLER_PORT);
        }
        try {
            return new AgentIdentity(host, Integer.parseInt(port), getValue(root, MACHINE_INSTANCE_ID),
                    getValue(root, AGENT_ID), getValue(root, NODE_ID), getValue(root, USER_NAME), getValue(root, PASSWORD));
        } catch (NumberFormatException e) {
            throw new ConfigException("Invalid " + CONTROLLER_PORT + " [" + port + "]", e);
        }
    }

    private static Element getChild(Element root, String tag) {
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String getValue(Element root, String tag) {
        Element child = getChild(root, tag);
        if (child == null) {
            return null;
        }
        String text = child.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }

    private static void setValue(Element root, String tag, String value) {
        Element child = getChild(root, tag);
        if (value == null) {
            if (child != null) {
                root.removeChild(child);
            }
            return;
        }
        if (child == null) {
            child = root.getOwnerDocument().createElement(tag);
            root.appendChild(child);
        }
        child.setTextContent(value);
    }
}
