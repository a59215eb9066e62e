/*
 * Reads per-device disk and network settings from task.xml in a task directory and gathers the
 * devices seen at runtime into a template written to task-template.xml. The constructor loads
 * task.xml once into a map keyed "disk:<name>" or "network:<name>", each holding an [enabled,
 * aggregate] pair. The lookup methods read that map and fall back to true when a device has no
 * entry. Collectors fill the two template maps during a run, and writeTemplate then serializes
 * them in the same element and attribute shape that load reads.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SigarConfig {
    private final Logger logger = LogManager.getLogger(SigarConfig.class);
    private final File templateFile;
    /**
     * Filled only by load. Index 0 holds the enabled flag and index 1 the aggregate flag, and keys
     * carry the "disk:" or "network:" prefix, so a disk and an interface with the same name do not
     * collide.
     */
    private final Map<String, Boolean[]> config = new ConcurrentHashMap<String, Boolean[]>();
    /**
     * Keyed by the bare device name. A later add for the same name replaces the earlier flags, so
     * the template reflects the last collection that saw the device.
     */
    private final Map<String, Boolean[]> diskConfigTemplate = new ConcurrentHashMap<String, Boolean[]>();
    private final Map<String, Boolean[]> networkConfigTemplate = new ConcurrentHashMap<String, Boolean[]>();

    /**
     * Only the paths are fixed here; the template file is created later, and only when
     * writeTemplate is called.
     */
    public SigarConfig(String taskDir) {
        File configFile = new File(taskDir + File.separatorChar + "task.xml");
        templateFile = new File(taskDir + File.separatorChar + "task-template.xml");
        if (configFile.canRead()) {
            try {
                this.load(configFile);
            } catch (Exception e) {
                // Parsing happens before any entry is stored, so a parse failure leaves the map
                // empty and every lookup falls back to true.
                logger.error("Exception occurred while loading configFile: {}", e.getMessage());
            }
        } else {
            logger.warn("No task file found. Will use default configuration. " + configFile.getAbsolutePath());
        }
    }

    /**
     * Callers need this to tell an explicit entry from the default, because isDiskEnabled also
     * returns true for a device that was never configured.
     */
    public boolean containsConfigForDisk(String name) {
        return containsConfig("disk", name);
    }

    public boolean isDiskEnabled(String name) {
        return isEnabled("disk", name);
    }
    
    public boolean doAggregateDisk(String name) {
    	return doAggregate("disk", name);
    }

    public boolean containsConfigForNetwork(String name) {
        return containsConfig("network", name);
    }

    public boolean isNetworkEnabled(String name) {
        return isEnabled("network", name);
    }
    
    public boolean doAggregateNetwork(String name) {
    	return doAggregate("network", name);
    }

    private boolean containsConfig(String prefix, String name) {
        return this.config.containsKey(prefix + ":" + name);
    }

    /**
     * Example: with "disk:/dev/sda1" mapped to [false, true], isEnabled("disk", "/dev/sda1") is
     * false, while an unlisted "/dev/sdb" yields true.
     */
    private boolean isEnabled(String prefix, String name) {
        Boolean[] enabledAndAggregate = this.config.get(prefix + ":" + name);
        
        if (enabledAndAggregate == null) {
        	return true;
        }
        return enabledAndAggregate[0];
    }
    
    private boolean doAggregate(String prefix, String name) {
        Boolean[] enabledAndAggregate = this.config.get(prefix + ":" + name);
        
        if (enabledAndAggregate == null) {
        	return true;
        }
        return enabledAndAggregate[1];
    }

    /**
     * Only direct children of the root element named disk or network are read, and the trimmed
     * text of each is the device name. When a name appears twice, the later element overwrites the
     * earlier one. The true passed to safeParseBoolean is the fallback used for each flag.
     */
    private void load(File file) throws IOException, SAXException, ParserConfigurationException {
        this.logger.info("Loading file " + file.getAbsolutePath());
        Document doc = XMLParseUtility.getXmlDocumentFromFile(file);

        List<Element> disks = XMLParseUtility.getListOfDirectSiblingsUnderWithName(doc.getDocumentElement(), "disk");
        for (Element disk : disks) {
            String diskName = disk.getTextContent().trim();
            boolean enabled = com.fenvetra.ee.util.string.StringOperations.safeParseBoolean(disk.getAttribute("enabled"), true);
            boolean aggregate = com.fenvetra.ee.util.string.StringOperations.safeParseBoolean(disk.getAttribute("aggregate"), true);
            this.logger.info("disk [" + diskName + "] enabled [" + enabled + "] aggregate [" + aggregate + "]");
            this.config.put("disk:" + diskName, new Boolean[]{enabled, aggregate});
        }

        List<Element> networks = XMLParseUtility.getListOfDirectSiblingsUnderWithName(doc.getDocumentElement(), "network");
        for (Element network : networks) {
            String networkName = network.getTextContent().trim();
            boolean enabled = com.fenvetra.ee.util.string.StringOperations.safeParseBoolean(network.getAttribute("enabled"), true);
            boolean aggregate = com.fenvetra.ee.util.string.StringOperations.safeParseBoolean(network.getAttribute("aggregate"), true);
            this.logger.info("network [" + networkName + "] enabled [" + enabled + "] aggregate [" + aggregate + "]");
            this.config.put("network:" + networkName, new Boolean[]{enabled, aggregate});
        }
    }

    public void addToDiskTemplate(String name, boolean enabled, boolean aggregate) {
        this.diskConfigTemplate.put(name, new Boolean[]{enabled, aggregate});
    }

    public void addToNetworkTemplate(String name, boolean enabled, boolean aggregate) {
        this.networkConfigTemplate.put(name, new Boolean[] {enabled, aggregate});
    }

    /**
     * Each template entry becomes a disk or network element whose text is the device name, with
     * the two flags as attributes. Order follows the concurrent map's key iteration, so it may
     * differ between writes.
     */
    public void writeTemplate() {
        try {
            XMLWriter xmlWriter = new XMLWriter();

            Document xmlDoc = xmlWriter.getDocument();

            Element rootElement = xmlDoc.createElement("config");
            xmlDoc.appendChild(rootElement);

            for (String diskName : this.diskConfigTemplate.keySet()) {
                Element element = xmlDoc.createElement("disk");
                Boolean[] flags = this.diskConfigTemplate.get(diskName);
                element.setAttribute("enabled", "" + flags[0]);
                element.setAttribute("aggregate", "" + flags[1]);
                element.appendChild(xmlDoc.createTextNode(diskName));
                rootElement.appendChild(element);
            }

            for (String networkName : this.networkConfigTemplate.keySet()) {
                Element element = xmlDoc.createElement("network");
                Boolean[] flags = this.networkConfigTemplate.get(networkName);
                element.setAttribute("enabled", "" + flags[0]);
                element.setAttribute("aggregate", "" + flags[1]);
                element.appendChild(xmlDoc.createTextNode(networkName));
                rootElement.appendChild(element);
            }

            XMLWriter.saveToFile(rootElement, templateFile.getAbsolutePath());
        } catch (Exception e) {
            this.logger.warn("Error writing template file " + templateFile.getAbsolutePath(), e);
        }
    }
}
