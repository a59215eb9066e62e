/*
 * Discovers monitor directories on disk and starts, stops or removes them through two delegates: a
 * managed one built from the node identity, and a plain unmanaged one. init must run first,
 * because it creates both delegates that every other public method uses; it then starts monitors
 * unless services are disabled at startup. Starting scans monitorsDir for managed monitors and its
 * unmanaged subdirectory for unmanaged ones. For each monitor it reads the monitor.xml and
 * optional properties and hands the metadata to the matching delegate. switchDisabled either stops
 * every installed monitor or rescans the disk, and removeMonitor stops a monitor and deletes its
 * directory.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager;

import com.fenvetra.ee.agent.commonservices.timeskewhandling.AControllerTimeSkewHandler;
import com.fenvetra.ee.agent.configuration.identity.AgentIdentity;
import com.fenvetra.ee.agent.systemagent.IMachineAgent;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.InvalidMonitorConfigException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.exception.MonitorInitializationException;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ISystemAgentMetricSenderFactory;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.ManagedMonitorDelegate;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.log4j.Log4JLogger;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

public class NodeMonitorManager
{
    private static final org.apache.logging.log4j.Logger logger = org.apache.logging.log4j.LogManager.getLogger(
            NodeMonitorManager.class.getName());
    private static final String MONITOR_XML = "monitor.xml";
    private static final String UNMANAGED_DIR = "unmanaged";
    private static final String TRUE = "true";
    private static final String SERVER_MONITORING = "ServerMonitoringPro";
    private final String monitorsDir;
    private final AgentIdentity nodeIdentity;          //Only needed for managed
    private final AControllerTimeSkewHandler skewHandler;

    /**
     * Assigned in init and read by the public methods; volatile, so threads other than the one
     * that ran init see the assigned delegates.
     */
    private volatile UnmanagedMonitorDelegate unmanagedMonitorDelegate;

    private volatile ManagedMonitorDelegate managedMonitorDelegate;

    public NodeMonitorManager(String monitorsDir, AgentIdentity nodeIdentity, AControllerTimeSkewHandler skewHandler)
    {
        this.monitorsDir = monitorsDir;
        this.nodeIdentity = nodeIdentity;
        this.skewHandler = skewHandler;

    }

    /**
     * Creates the managed and unmanaged monitor delegates and starts the installed monitors.
     *
     */
    public void init(IAgentScheduledExecutorService scheduler, IMachineAgent machineAgent, @NotNull Collection<IMonitorOutputHandler> additionalOutputHandlers, ISystemAgentMetricSenderFactory senderFactory)
    {
        // Additional output handlers are only passed when no node ID is set
        if(nodeIdentity.getNodeID() == null)
        {
            // With no node ID, the delegate gets a null node ID and the caller's extra output
            // handlers; with a node ID, those handlers are replaced by an empty list.
            managedMonitorDelegate = new ManagedMonitorDelegate(scheduler, nodeIdentity.getControllerHost(), nodeIdentity.getControllerPort(), nodeIdentity.getMachineInstanceID(), null, machineAgent.getResolvedHostInfo(), skewHandler, machineAgent, additionalOutputHandlers, senderFactory);
        }
        else
        {
            managedMonitorDelegate = new ManagedMonitorDelegate(scheduler, nodeIdentity.getControllerHost(), nodeIdentity.getControllerPort(), nodeIdentity.getMachineInstanceID(), nodeIdentity.getNodeID(), machineAgent.getResolvedHostInfo(), skewHandler, machineAgent, Collections.<IMonitorOutputHandler>emptyList(), senderFactory);
        }

        // Created after the managed delegate and before startAllMonitors, because readConfig hands
        // unmanaged monitors to this field.
        unmanagedMonitorDelegate = new UnmanagedMonitorDelegate();
        //If services are disabled on startup, do not start monitors
        if(!machineAgent.areServicesDisabledOnStartup()){
            startAllMonitors();
        }
    }

    public void addMachineAgentEvent(MachineEventData machineEventData)
    {
        // Events go to the managed delegate's event service, so this needs init to have run first;
        // otherwise the field is still null.
        managedMonitorDelegate.getEventService().addMachineEvent(machineEventData);
    }

    /**
     * Scans one monitors directory and treats each subdirectory as a monitor that needs a
     * monitor.xml. Failures for a single monitor are logged and skipped, while an unreadable
     * directory or config file ends the process.
     */
    private void readConfig(String monitorsDirectoryPath, boolean unmanaged)
    {
        File monitorsDirectory = new File(monitorsDirectoryPath);

        if (!monitorsDirectory.exists())
        {
            //A missing directory is skipped
            logger.info("Directory [" + monitorsDirectoryPath + "] not found, continuing.");
            return;
        }

        //If the directory exists, but not readable, then quit
        if (monitorsDirectory.exists() && !monitorsDirectory.canRead())
        {
            logger.error("Unable to read directory [" + monitorsDirectoryPath + "]. Are the directory permissions set correctly?");
            // Ends the JVM with status 1, so no further monitors are read.
            System.exit(1);
        }

        //Directory is present, read dir
        File[] installedMonitors = monitorsDirectory.listFiles();

        // listFiles returns null when the path is not a directory or cannot be listed; an empty
        // directory yields an empty array instead, and the loop below then logs nothing.
        if (installedMonitors == null)
        {
            if (unmanaged)
            {
                logger.info("No unmanaged monitors installed for this agent.");
            }
            else
            {
                logger.info("No managed monitors installed for this agent.");
            }
            return;
        }

        // Plain files are logged and ignored; each subdirectory is one monitor, named after the
        // directory.
        for (File installedMonitor : installedMonitors)
        {
            if (!installedMonitor.isDirectory())
            {
                logger.warn("Invalid file in monitor directory " + installedMonitor.getName());
            } else
            {
                // The check below matches the absolute path, not just the name,
                // case-insensitively. So a directory such as /opt/monitors/servermonitoringpro-x
                // is skipped unless isSimEnabled returns true.
                String monitorDir = installedMonitor.getAbsolutePath();

                //If monitor is serverMonitoringPro, and sim is not enabled, then skip                
                if (!(monitorDir.toLowerCase().contains(SERVER_MONITORING.toLowerCase())) || isSimEnabled())
                {
                    File monitorConfigFile = new File(monitorDir + File.separator + MONITOR_XML);

                    // An existing but unreadable monitor.xml ends the process, whereas a missing
                    // one only logs a warning and the monitor is skipped.
                    if (monitorConfigFile.exists() && !monitorConfigFile.canRead())
                    {
                        logger.error("Unable to read monitor configuration from [" + monitorConfigFile.getAbsolutePath() + "]." +
                                ". Are the file and directory permissions set correctly?");
                        System.exit(1);
                    }
                    if (!monitorConfigFile.exists())
                    {
                        logger.warn("Could not get information for monitor, missing [" + monitorConfigFile.getAbsolutePath() + "] file.");

                    } else
                    {
                        try
                        {
                            MonitorConfigReader monitorConfigReader = new MonitorConfigReader(monitorConfigFile.getAbsolutePath(), installedMonitor.getAbsolutePath());
                            // Looked up by directory name; an IOException there yields an empty
                            // map, so monitors without a properties file still initialize.
                            Map<String, String> monitorProperties = readMonitorPropertiesFromDisk(installedMonitor.getName());
                            if (monitorProperties != null && !monitorProperties.isEmpty())
                            {
                                logger.info("Monitor properties read for [" + installedMonitor.getName() + "] -" + monitorProperties);
                            }

                            // The same loop serves both delegates, and only this flag decides
                            // which one receives the metadata.
                            if (unmanaged)
                            {
                                logger.info("Initializing unmanaged monitor [" + installedMonitor.getName() + "]");
                                unmanagedMonitorDelegate.initializeMonitor(monitorConfigReader.getMonitorMetaData(), monitorProperties);
                            } else
                            {
                                logger.info("Initializing managed monitor [" + installedMonitor.getName() + "]");
                                managedMonitorDelegate.initializeMonitor(monitorConfigReader.getMonitorMetaData(), monitorProperties);
                            }

                        } catch (InvalidMonitorConfigException e)
                        {
                            // Config and initialization failures affect only this monitor; the
                            // loop continues with the next directory.
                            logger.warn("Could not get information for monitor " + e.getMessage(), e);
                        } catch (MonitorInitializationException e)
                        {
                            logger.warn("Could not initialize monitor " + e.getMessage(), e);
                        }
                    }
                }

            }
        }
    }

    /**
     * A name found in both installed sets is stopped and deleted in both locations; a name found
     * in neither set does nothing. Each directory is deleted only after its delegate's stopMonitor
     * returns.
     */
    public void removeMonitor(String monitorName) throws IOException
    {
        if (managedMonitorDelegate.getInstalledMonitors().contains(monitorName))
        {
            managedMonitorDelegate.stopMonitor(monitorName, null);
            // Managed monitors live directly under monitorsDir, so a monitor named cpu is at
            // monitorsDir/cpu; the unmanaged branch below uses monitorsDir/unmanaged/cpu.
            FileUtil.deleteRecursive(new File(monitorsDir + File.separator + monitorName), new Log4JLogger(logger));
        }

        if (unmanagedMonitorDelegate.getInstalledMonitors().contains(monitorName))
        {
            unmanagedMonitorDelegate.stopMonitor(monitorName, null);
            FileUtil.deleteRecursive(new File(monitorsDir + File.separator + UNMANAGED_DIR + File.separator + monitorName), new Log4JLogger(logger));
        }

    }

    public void shutdown()
    {
        // Only the managed delegate is shut down; this method does not stop unmanaged monitors.
        managedMonitorDelegate.shutdown();
    }

    public void switchDisabled(boolean isDisabled)
    {
        // The managed delegate is told first, then every installed monitor is either stopped or
        // the disk is rescanned.
        managedMonitorDelegate.switchDisabled(isDisabled);
        switchMonitorsDisabled(isDisabled);
    }

    /**
     * When MonitorPropertiesFile throws IOException, the freshly created empty map is returned;
     * the argument is the monitor's directory name, not its path.
     */
    private Map<String, String> readMonitorPropertiesFromDisk(String monitorDir)
    {
        Map<String, String> map = new HashMap<String, String>();

        try
        {
            MonitorPropertiesFile propsFile = new MonitorPropertiesFile(monitorDir);
            map = propsFile.getProperties();

        } catch (IOException e)
        {
            logger.debug("Could not find properties file in monitor directory [" + monitorDir + "]");
        }
        return map;
    }

    private void stopManagedMonitor(String monitorName)
    {
        // Membership is checked first because the delegates' stopMonitor expects a known name; the
        // unmanaged delegate dereferences its lookup result directly.
        if (managedMonitorDelegate.getInstalledMonitors().contains(monitorName))
        {
            managedMonitorDelegate.stopMonitor(monitorName, null);
        }
    }

    private void stopUnmanagedMonitor(String monitorName)
    {
        if (unmanagedMonitorDelegate.getInstalledMonitors().contains(monitorName))
        {
            unmanagedMonitorDelegate.stopMonitor(monitorName, null);
        }
    }

    private boolean isSimEnabled()
    {
        String envVar = System.getenv("APPDYNAMICS_SIM_ENABLED");
        // True when the environment variable equals true in any letter case, or when the JVM
        // system property is set to true; for example, TRUE in the environment enables it even
        // without the property.
        return (envVar != null && envVar.equalsIgnoreCase(TRUE)) || Boolean.getBoolean("appdynamics.sim.enabled");
    }

    private void stopAllMonitors()
    {
        for (String monitorName : managedMonitorDelegate.getInstalledMonitors())
        {
            stopManagedMonitor(monitorName);
        }

        // Iterate over a copy, stopping a monitor removes it from the installed set
        for (String monitorName : new ArrayList<String>(unmanagedMonitorDelegate.getInstalledMonitors()))
        {
            stopUnmanagedMonitor(monitorName);
        }
    }

    private void startAllMonitors()
    {
        // Managed monitors are read before unmanaged ones, and each call rereads the monitor.xml
        // files from disk, so enabling after a disable picks up changes in the directories.
        String managedMonitorsDir = monitorsDir;
        readConfig(managedMonitorsDir, false);
        String unmanagedMonitorsDir = monitorsDir +
                File.separator + UNMANAGED_DIR;
        readConfig(unmanagedMonitorsDir, true);
    }

    private void switchMonitorsDisabled(boolean isDisabled)
    {

        logger.info("Monitors are now: [" + (isDisabled ? "disabled" : "enabled") + "].");
        // Disabling stops whatever the delegates report as installed; enabling runs the full disk
        // scan again rather than restarting a remembered list.
        if (isDisabled)
        {
            stopAllMonitors();
        }
        else
        {
            startAllMonitors();
        }
    }

    public UnmanagedMonitorDelegate getUnmanagedMonitorDelegate()
    {
        return unmanagedMonitorDelegate;
    }

    public ManagedMonitorDelegate getManagedMonitorDelegate()
    {
        return managedMonitorDelegate;
    }
}
