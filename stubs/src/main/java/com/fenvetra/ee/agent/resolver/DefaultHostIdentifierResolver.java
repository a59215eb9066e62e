// Stand-in for the maker's agent resolver library, which cannot be had: finds the id that names this host to the controller.
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.util.logging.ILogger;
import com.kstruct.gethostname4j.Hostname;

/**
 * The id is the one given, when it is not empty, otherwise the host name. With the system property
 * {@value #USE_SIMPLE_HOSTNAME_PROPERTY} set to true the host name is cut at its first dot.
 */
public class DefaultHostIdentifierResolver {

    public static final String USE_SIMPLE_HOSTNAME_PROPERTY = "appdynamics.agent.use.simple.hostname";

    private final ILogger logger;
    private final String uniqueHostId;
    private volatile String resolvedHostId;

    public DefaultHostIdentifierResolver(ILogger logger) {
        this(logger, null);
    }

    public DefaultHostIdentifierResolver(ILogger logger, String uniqueHostId) {
        this.logger = logger;
        this.uniqueHostId = uniqueHostId;
    }

    public void run() {
        if (uniqueHostId != null && !uniqueHostId.trim().isEmpty()) {
            resolvedHostId = uniqueHostId.trim();
            return;
        }
        try {
            String hostName = Hostname.getHostname();
            if (hostName != null && Boolean.getBoolean(USE_SIMPLE_HOSTNAME_PROPERTY) && hostName.indexOf('.') > 0) {
                hostName = hostName.substring(0, hostName.indexOf('.'));
            }
            if (hostName == null || hostName.trim().isEmpty()) {
                logger.warn("The host name is empty, cannot resolve the unique host id");
                return;
            }
            resolvedHostId = hostName.trim();
            logger.info("Resolved unique host id [" + resolvedHostId + "]");
        } catch (RuntimeException e) {
            logger.error("Could not read the host name", e);
        }
    }

    public boolean resolutionSucceeded() {
        return resolvedHostId != null;
    }

    public String getUniqueHostIdentifier() {
        return resolvedHostId;
    }
}
