// Stand-in for the maker's utility library, which cannot be had: builds an XML document with the JDK's DOM and writes it to a file.
package com.fenvetra.ee.util.xml;

import java.io.File;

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

public class XMLWriter {

    private final Document document;

    public XMLWriter() throws ParserConfigurationException {
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    public Document getDocument() {
        return document;
    }

    public Element createElement(String name) {
        return document.createElement(name);
    }

    /**
     * Appends &lt;tag&gt;text&lt;/tag&gt; to the parent; a null text gives an empty element.
     */
    public void addTextNode(Element parent, String tag, String text) {
        Element child = document.createElement(tag);
        if (text != null) {
            child.appendChild(document.createTextNode(text));
        }
        parent.appendChild(child);
    }

    public void saveToFile(String fileName) throws XMLWriteException {
        write(document, fileName);
    }

    /**
     * Writes the element, with everything under it, as the whole file.
     */
    public static void saveToFile(Element element, String fileName) throws XMLWriteException {
        write(element, fileName);
    }

    private static void write(Node node, String fileName) throws XMLWriteException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(node), new StreamResult(new File(fileName)));
        } catch (TransformerException e) {
            throw new XMLWriteException("Could not write XML to [" + fileName + "]", e);
        }
    }
}
