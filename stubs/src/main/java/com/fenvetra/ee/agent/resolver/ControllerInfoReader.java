// Stand-in for the maker's agent resolver library, which cannot be had: reads the controller-info.xml files.
package com.fenvetra.ee.agent.resolver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the child elements of the controller-info root of each file into one map of element name
 * to trimmed text. A file listed earlier wins over a later one; empty elements count as unset. A
 * system property, then an environment variable, wins over the files for the elements that have
 * one (the same names the bootstrap configuration uses).
 */
public final class ControllerInfoReader {

    public static final String CONTROLLER_HOST = "controller-host";
    public static final String CONTROLLER_PORT = "controller-port";
    public static final String CONTROLLER_SSL_ENABLED = "controller-ssl-enabled";
    public static final String ENABLE_ORCHESTRATION = "enable-orchestration";
    public static final String ACCOUNT_NAME = "account-name";
    public static final String ACCOUNT_ACCESS_KEY = "account-access-key";
    public static final String UNIQUE_HOST_ID = "unique-host-id";
    public static final String KEYSTORE_FILENAME = "controller-keystore-filename";
    public static final String KEYSTORE_PASSWORD = "controller-keystore-password";
    public static final String USE_SSL_CLIENT_AUTH = "use-ssl-client-auth";
    public static final String ASYMMETRIC_KEYSTORE_FILENAME = "asymmetric-keystore-filename";
    public static final String ASYMMETRIC_KEYSTORE_PASSWORD = "asymmetric-keystore-password";
    public static final String ASYMMETRIC_KEY_PASSWORD = "asymmetric-key-password";
    public static final String ASYMMETRIC_KEY_ALIAS = "asymmetric-key-alias";

    private static final String[][] OVERRIDES = {
            {CONTROLLER_HOST, "appdynamics.controller.hostName", "APPDYNAMICS_CONTROLLER_HOST_NAME"},
            {CONTROLLER_PORT, "appdynamics.controller.port", "APPDYNAMICS_CONTROLLER_PORT"},
            {CONTROLLER_SSL_ENABLED, "appdynamics.controller.ssl.enabled", "APPDYNAMICS_CONTROLLER_SSL_ENABLED"},
            {ENABLE_ORCHESTRATION, "appdynamics.agent.enableOrchestration", null},
            {ACCOUNT_NAME, "appdynamics.agent.accountName", "APPDYNAMICS_AGENT_ACCOUNT_NAME"},
            {ACCOUNT_ACCESS_KEY, "appdynamics.agent.accountAccessKey", "APPDYNAMICS_AGENT_ACCOUNT_ACCESS_KEY"},
            {UNIQUE_HOST_ID, "appdynamics.agent.uniqueHostId", "APPDYNAMICS_AGENT_UNIQUE_HOST_ID"},
            {KEYSTORE_FILENAME, null, "APPDYNAMICS_CONTROLLER_KEYSTORE_FILENAME"},
            {KEYSTORE_PASSWORD, null, "APPDYNAMICS_CONTROLLER_KEYSTORE_PASSWORD"},
    };

    private ControllerInfoReader() {
    }

    /**
     * @throws Exception when a file is missing or is not XML
     */
    public static Map<String, String> read(String[] files) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = files.length - 1; i >= 0; i--) {
            if (files[i] == null) {
                continue;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder().parse(new File(files[i]));
            NodeList children = document.getDocumentElement().getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                Node child = children.item(j);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String text = ((Element) child).getTextContent().trim();
                    if (!text.isEmpty()) {
                        values.put(child.getNodeName(), text);
                    }
                }
            }
        }
        for (String[] override : OVERRIDES) {
            String value = override[1] == null ? null : System.getProperty(override[1]);
            if ((value == null || value.trim().isEmpty()) && override[2] != null) {
                value = System.getenv(override[2]);
            }
            if (value != null && !value.trim().isEmpty()) {
                values.put(override[0], value.trim());
            }
        }
        return values;
    }
}
