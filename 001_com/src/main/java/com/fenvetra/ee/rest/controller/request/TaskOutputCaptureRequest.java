/*
 * Carries the captured standard output or error text of a task execution. The client constructor
 * extends the parent's execution URL with an output/stdout or output/stderr segment and records
 * which stream it is. The servlet constructor instead decides this from whether a stderr argument
 * is present. Stream text is wrapped in an output element holding a CDATA section and attached as
 * an XML argument under the stdout or stderr tag, and the getters read that element's text back.
 */
package com.fenvetra.ee.rest.controller.request;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import javax.servlet.http.HttpServletRequest;

public class TaskOutputCaptureRequest extends TaskExecutionRequest {

    public static final String TIMESTAMP = "timestamp";
    public static final String STDOUT = "stdout";
    public static final String STDERR = "stderr";
    public static final String OUTPUT = "output";

    private boolean isErrStream;

    public TaskOutputCaptureRequest(String controllerHost,
                                    int port, String machineId, String taskExecutionId, boolean isErrStream, ILogger logger) {
        super(controllerHost, port, machineId, taskExecutionId, logger);
        // This appends directly after the parent's trailing slash, giving for example
        // ".../taskexecution/42/output/stderr".
        if (!isErrStream) {
            url += ("output/" + STDOUT);
        } else {
            url += ("output/" + STDERR);
            this.isErrStream = true;
        }
    }

    public TaskOutputCaptureRequest(HttpServletRequest request,
                                    ILogger logger) throws RequestReadException {
        super(request, logger);
        // Only the presence of a stderr argument counts. A request that carries only stdout keeps
        // the default of false.
        if (getValueForArgument(STDERR) != null) {
            this.isErrStream = true;
        }

    }

    /**
     * Long.parseLong throws NumberFormatException when the stored value is null or is not a
     * decimal number.
     */
    public long getTimeStamp() {
        return Long.parseLong(getValueForArgument(TIMESTAMP));
    }

    public void setTimeStamp(long timeStamp) {
        addArgumentWithNoAttributes(TIMESTAMP, String.valueOf(timeStamp));
    }

    /**
     * Returns null when there is no stdout argument. Otherwise it returns the text of the output
     * child, which is also printed to standard out.
     */
    public String getOutStream() {
        Element outputElement = getXMLValueForArgument(STDOUT);
        if (outputElement != null) {
            System.out.println("Output obtained ->" + XMLParseUtility.getTextForTagForElement(outputElement, OUTPUT));
            return XMLParseUtility.getTextForTagForElement(outputElement, OUTPUT);
        }
        return null;
    }

    public void addOutStream(String streamOutput) {
        try {
            Element output = getOutputElement(streamOutput);
            addXMLArgument(STDOUT, output);
        } catch (ParserConfigurationException e) {
            logger.warn("Error writing output to XML " + streamOutput);
        }
    }

    public String getErrStream() {
        Element outputElement = getXMLValueForArgument(STDERR);
        if (outputElement != null) {
            System.out.println("Output obtained ->" + XMLParseUtility.getTextForTagForElement(outputElement, OUTPUT));
            return XMLParseUtility.getTextForTagForElement(outputElement, OUTPUT);
        }
        return null;
    }

    public void addErrStream(String streamOutput) {
        try {
            Element output = getOutputElement(streamOutput);
            addXMLArgument(STDERR, output);
        } catch (ParserConfigurationException e) {
            logger.warn("Error writing output to XML " + streamOutput);
        }
    }

    public boolean isErrStream() {
        return isErrStream;
    }

    /**
     * Wrapping the text in CDATA keeps markup characters in task output from being read as XML.
     */
    private Element getOutputElement(String streamOutput) throws ParserConfigurationException {
        XMLWriter xmlWriter = new XMLWriter();
        Element output = xmlWriter.createElement(OUTPUT);
        CDATASection cdata = xmlWriter.getDocument().createCDATASection(streamOutput);
        output.appendChild(cdata);
        return output;
    }
}
