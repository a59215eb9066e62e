// Stand-in for the maker's REST request library, which cannot be had: a request made of named arguments in one XML document.
package com.fenvetra.ee.rest;

import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The document format is described in {@link RESTTagNames}. The same format carries the answers,
 * so an answer is read into a request object of the matching class.
 */
public abstract class RESTRequest implements RESTTagNames {

    protected final ILogger logger;
    protected String url;
    private final Document document;
    private volatile SimpleHttpClientWrapper httpClient;

    protected RESTRequest(ILogger logger) {
        this.logger = logger;
        this.document = newDocument();
        this.document.appendChild(document.createElement(ARGUMENTS));
    }

    protected RESTRequest(Document document, ILogger logger) {
        this.logger = logger;
        this.document = document;
    }

    /**
     * The client this request is sent with, instead of the default one.
     */
    public void setHttpClient(SimpleHttpClientWrapper httpClient) {
        this.httpClient = httpClient;
    }

    protected SimpleHttpClientWrapper getHttpClient() {
        return httpClient;
    }

    protected void addArgumentWithNoAttributes(String tag, String value) {
        if (value == null) {
            return;
        }
        Element argument = document.createElement(tag);
        argument.setTextContent(value);
        document.getDocumentElement().appendChild(argument);
    }

    protected void addArgumentWithSingleNameValueAttributeOnly(String tag, String name, String value) {
        Element argument = document.createElement(tag);
        argument.setAttribute(NAME, name);
        if (value != null) {
            argument.setTextContent(value);
        }
        document.getDocumentElement().appendChild(argument);
    }

    protected void addArgumentWithFileTypeSingleNameValueAttributeOnly(String tag, String name, String value, DownloadableFile file) {
        Element argument = document.createElement(tag);
        argument.setAttribute(NAME, name);
        argument.setAttribute(TYPE, FILE_TYPE);
        argument.setTextContent(value);
        document.getDocumentElement().appendChild(argument);
    }

    /**
     * The element is copied into this request's document, below an argument element named tag.
     *
     * @return the argument element
     */
    protected Element addXMLArgument(String tag, Element value) {
        Element argument = document.createElement(tag);
        argument.appendChild(document.importNode(value, true));
        document.getDocumentElement().appendChild(argument);
        return argument;
    }

    /**
     * The text of the first argument with this tag, or null when there is none.
     */
    public String getValueForArgument(String tag) {
        Element argument = getXMLValueForArgument(tag);
        return argument == null ? null : argument.getTextContent();
    }

    /**
     * The first argument element with this tag (its value is inside it), or null when there is none.
     */
    public Element getXMLValueForArgument(String tag) {
        List<Element> arguments = getArguments(tag);
        return arguments.isEmpty() ? null : arguments.get(0);
    }

    protected List<Element> getArguments(String tag) {
        List<Element> arguments = new ArrayList<Element>();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
                arguments.add((Element) child);
            }
        }
        return arguments;
    }

    public String toXML() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException("Could not write the request document", e);
        }
    }

    /**
     * An empty input gives an empty document.
     */
    protected static Document parseDocument(InputStream in) throws IOException {
        byte[] content = in.readAllBytes();
        if (content.length == 0) {
            Document document = newDocument();
            document.appendChild(document.createElement(ARGUMENTS));
            return document;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(content));
        } catch (Exception e) {
            throw new IOException("Not an argument document: " + e.getMessage(), e);
        }
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("No XML document builder", e);
        }
    }
}
