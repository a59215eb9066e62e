// Stand-in for the maker's agent resolver library, which cannot be had: resolves the controller, the account and the host id.
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.util.logging.ILogger;

import java.util.Arrays;
import java.util.Map;

/**
 * Reads the controller-info.xml files (the first listed wins) until the controller host and port
 * are known and the host id is resolved.
 */
public class AgentResolver {

    private final ILogger logger;
    private final String[] controllerInfoFiles;

    private volatile ControllerInfo controllerHostInfo;
    private volatile AgentAccountInfo agentAccountInfo;
    private volatile String uniqueHostIdentifier;

    public AgentResolver(ILogger logger, String[] controllerInfoFiles) {
        this.logger = logger;
        this.controllerInfoFiles = controllerInfoFiles;
    }

    /**
     * @param maxAttempts the number of attempts, any value below 1 meaning no limit
     * @param retryIntervalMillis the pause between two attempts
     * @return true when resolved
     */
    public boolean execute(long maxAttempts, long retryIntervalMillis) throws InterruptedException {
        for (long attempt = 1; maxAttempts < 1 || attempt <= maxAttempts; attempt++) {
            if (attempt > 1) {
                Thread.sleep(retryIntervalMillis);
            }
            if (resolve()) {
                return true;
            }
        }
        return false;
    }

    private boolean resolve() {
        Map<String, String> values;
        try {
            values = ControllerInfoReader.read(controllerInfoFiles);
        } catch (Exception e) {
            logger.error("Could not read " + Arrays.toString(controllerInfoFiles), e);
            return false;
        }
        if (values.get(ControllerInfoReader.CONTROLLER_HOST) == null) {
            logger.error("No " + ControllerInfoReader.CONTROLLER_HOST + " in " + Arrays.toString(controllerInfoFiles));
            return false;
        }
        ControllerInfo info;
        try {
            info = new ControllerInfo(values);
        } catch (NumberFormatException e) {
            logger.error("Invalid or missing " + ControllerInfoReader.CONTROLLER_PORT + " in " + Arrays.toString(controllerInfoFiles));
            return false;
        }
        DefaultHostIdentifierResolver hostIdentifierResolver =
                new DefaultHostIdentifierResolver(logger, values.get(ControllerInfoReader.UNIQUE_HOST_ID));
        hostIdentifierResolver.run();
        if (!hostIdentifierResolver.resolutionSucceeded()) {
            return false;
        }
        this.agentAccountInfo = new AgentAccountInfo(values.get(ControllerInfoReader.ACCOUNT_NAME),
                values.get(ControllerInfoReader.ACCOUNT_ACCESS_KEY));
        this.uniqueHostIdentifier = hostIdentifierResolver.getUniqueHostIdentifier();
        this.controllerHostInfo = info;
        logger.info("Resolved controller " + info + ", unique host id [" + uniqueHostIdentifier + "]");
        return true;
    }

    public ControllerInfo getControllerHostInfo() {
        return controllerHostInfo;
    }

    public AgentAccountInfo getAgentAccountInfo() {
        return agentAccountInfo;
    }

    public String getUniqueHostIdentifier() {
        return uniqueHostIdentifier;
    }
}
