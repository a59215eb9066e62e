package com.appdynamics.agent.sim.monitor;

import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.MonitorOutputHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//@formatter:off
/**
 * Tokens to add machine properties.
 * <ul>
 * <li><b>{@value com.appdynamics.agent.sim.monitor.MachinePropertyOutputHandler#NAME}</b> - the property name</li>
 * <li><b>{@value com.appdynamics.agent.sim.monitor.MachinePropertyOutputHandler#VALUE}</b> - the property value</li>
 * </ul>
 */
//@formatter:on
class MachinePropertyOutputHandler extends MonitorOutputHandler {
    private static final Logger log = LoggerFactory.getLogger(MachinePropertyOutputHandler.class);
    public static final String NAME = "property";
    public static final String VALUE = "value";

    private final MachineProperties machineProperties;

    @Inject
    public MachinePropertyOutputHandler(MachineProperties machineProperties) {
        this.machineProperties = machineProperties;
    }

    @Override
    public void parseAndReportLine(String monitorLine) {
        // The prefix check ignores case, so "Property..." also matches; any other line is skipped
        // without logging.
        if (!monitorLine.toLowerCase().startsWith(NAME)) {
            return;
        }
        // Bad lines are logged and dropped so one malformed line does not stop the handler. Parse
        // errors and errors from updating the property are logged separately.
        try {
            MachinePropertyData data = createMachinePropertyData(monitorLine);
            machineProperties.updateProperty(data.getName(), data.getValue());
        } catch (IllegalArgumentException e) {
            log.warn("Could not parse machine property output: " + monitorLine, e);
        } catch (Exception e) {
            log.warn("Invalid machine property output: " + monitorLine, e);
        }
    }

    /**
     * Create a machine property object from the monitor configuration line.
     * 
     * @param propertyLine
     *            the monitor configuration line which is used for the machine property
     * @return a machine property object
     */
    @VisibleForTesting
    static MachinePropertyData createMachinePropertyData(String propertyLine) {
        Map<String, String> tokenMap = createTokenMap(propertyLine);

        // Gets property name
        String propertyName = tokenMap.remove(NAME);
        // The name must be present and non-empty.
        if (propertyName == null) {
            throw new IllegalArgumentException("property token not found");
        }
        if (propertyName.isEmpty()) {
            throw new IllegalArgumentException(String.format("The value for token %s was empty", NAME));
        }

        // Gets property value
        if (!tokenMap.containsKey(VALUE)) {
            throw new IllegalArgumentException("value token not found");
        }
        // Unlike the name, the value is only checked for presence, so an empty value is accepted.
        String propertyValue = tokenMap.remove(VALUE);

        // Any tokens other than the name and value are ignored.
        return new MachinePropertyData(propertyName, propertyValue);
    }

}
