// Stand-in for the maker's agent configuration library, which cannot be had: builds the controller resolver from controller-info.xml files.
package com.fenvetra.ee.agent.configuration.identity;

import com.fenvetra.ee.agent.resolver.AgentResolver;
import com.fenvetra.ee.agent.resolver.ControllerInfoReader;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Arrays;
import java.util.Map;

public class AgentResolverUtil {

    public static AgentResolverState getAgentResolverState(ILogger logger, String controllerInfoFile) {
        return getAgentResolverState(logger, controllerInfoFile, null);
    }

    /**
     * @param controllerInfoFile one file, used when no list is given
     * @param controllerInfoFiles the files in order of precedence, the first listed winning
     */
    public static AgentResolverState getAgentResolverState(ILogger logger, String controllerInfoFile, String[] controllerInfoFiles) {
        String[] files = controllerInfoFiles != null ? controllerInfoFiles : new String[]{controllerInfoFile};
        boolean orchestrationEnabled = false;
        try {
            Map<String, String> values = ControllerInfoReader.read(files);
            orchestrationEnabled = Boolean.parseBoolean(values.get(ControllerInfoReader.ENABLE_ORCHESTRATION));
        } catch (Exception e) {
            logger.warn("Could not read " + Arrays.toString(files) + ": " + e.getMessage());
        }
        return new AgentResolverState(new AgentResolver(logger, files), orchestrationEnabled);
    }

    public static class AgentResolverState {

        private final AgentResolver agentResolver;
        private final boolean orchestrationEnabled;

        public AgentResolverState(AgentResolver agentResolver, boolean orchestrationEnabled) {
            this.agentResolver = agentResolver;
            this.orchestrationEnabled = orchestrationEnabled;
        }

        public AgentResolver getAgentResolver() {
            return agentResolver;
        }

        public boolean isOrchestrationEnabled() {
            return orchestrationEnabled;
        }

        /**
         * This resolver asks no cloud or virtualization metadata service, so resolution is tried
         * once.
         */
        public boolean isVirtualizationResolversEnabled() {
            return false;
        }
    }
}
