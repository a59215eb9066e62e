/*
 * Answers tag-configuration questions from two injected providers, a feature set and an agent
 * monitor config, either of which may supply null. Tagging needs both to be present, plus the
 * "sim" feature and the config's tags flag. The tag cap falls back to 50 when the config or its
 * value is missing, and keys and values are each limited to 255 characters. The providers are
 * queried on every call, so answers follow whatever they currently supply.
 */
package com.appdynamics.agent.sim.tags;

import com.appdynamics.sim.common.biz.shared.machines.AgentMonitorConfig;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GlobalTagsConfigsDecider implements TagsConfigsDecider {

    // Default global tag limit if requesting from the controller server monitoring config hadn't succeeded
    private static final int DEFAULT_MAX_TAGS_PER_MACHINE = 50;

    private final Provider<Features> features;

    private final Provider<AgentMonitorConfig> controllerServerMonitoringConfigProvider;

    @Inject
    public GlobalTagsConfigsDecider(@NonNull Provider<Features> features,
                                    @NonNull Provider<AgentMonitorConfig> controllerServerMonitoringConfigProvider) {
        this.features = features;
        this.controllerServerMonitoringConfigProvider = controllerServerMonitoringConfigProvider;
    }

    @Override
    public boolean isTagEnabled() {
        boolean tagEnabled = false;
        // A null feature set or config leaves tagging off rather than throwing.
        if (features.get() != null && controllerServerMonitoringConfigProvider.get() != null) {
            final boolean globalTagsEnabled = controllerServerMonitoringConfigProvider.get().isTagsEnabled();
            // global tags will only be enabled if the sim feature is enabled.
            final boolean simEnabled = features.get().has("sim");
            tagEnabled = simEnabled && globalTagsEnabled;
        }

        log.debug("Global tags enabled: " + tagEnabled);
        return tagEnabled;
    }
    
    public int getMaxTagsPerMachine() {
        // Example: a present config whose max-tags Optional is absent still yields 50 through
        // or().
        final Optional<AgentMonitorConfig> controllerServerMonitoringConfig = Optional.fromNullable(controllerServerMonitoringConfigProvider.get());
        if (!controllerServerMonitoringConfig.isPresent()) {
            return getDefaultMaxTagsPerMachine();
        }
        final Optional<Integer> maxTagsPerMachine =  controllerServerMonitoringConfig.get().getMaxTagsPerMachine();
        return maxTagsPerMachine.or(getDefaultMaxTagsPerMachine());
    }
    
    public boolean isTagWithinLengthLimit(final String tagKey, final String tagValue) {
        // Both limits are inclusive: a 255-character key passes and a 256-character key fails. A
        // null key or value throws NullPointerException.
        return tagKey.length() <= getTagKeyLengthLimit() && tagValue.length() <= getTagValueLengthLimit();
    }

    @VisibleForTesting
    int getDefaultMaxTagsPerMachine() {
        return DEFAULT_MAX_TAGS_PER_MACHINE;
    }

    @VisibleForTesting
    int getTagKeyLengthLimit() {
        return 255;
    }

    @VisibleForTesting
    int getTagValueLengthLimit() {
        return 255;
    }
}
