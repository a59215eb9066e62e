/*
 * Tests MachineTags through a Guice injector whose Features and AgentMonitorConfig come from
 * providers over atomic references. A test can therefore swap either value mid-test, and the next
 * toMap call sees the change. One test checks when tags are sent at all. The other checks
 * integration key prefixes, length limits and the per-machine count limit.
 */
package com.appdynamics.agent.sim.tags;

import com.appdynamics.sim.common.biz.shared.machines.AgentMonitorConfig;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MachineTagsTest {
    private final AtomicReference<Features> features = new AtomicReference<>(new Features(Set.of("basic", "sim")));
    private final AtomicReference<AgentMonitorConfig> config = new AtomicReference<>(new AgentMonitorConfig());
    private final Injector injector = Guice.createInjector(new MachineTagsModule(), binder -> {
        binder.bind(Features.class).toProvider((Provider<Features>) features::get);
        binder.bind(AgentMonitorConfig.class).toProvider((Provider<AgentMonitorConfig>) config::get);
    });

    @Test
    void tagsAreSentOnlyWhenTheControllerEnablesThemWithSim() throws Exception {
        MachineTags tags = injector.getInstance(MachineTags.class);
        tags.updateTagMap(MachineTagMapName.SERVER_MONITOR_CONFIG_TAG_MAP, ImmutableSetMultimap.of("team", "ops"));
        // With the default config the stored tag is withheld.
        assertEquals(Map.of(), Multimaps.asMap(tags.toMap()));

        config.set(monitorConfig("{\"tagsEnabled\": true}"));
        assertEquals(Map.of("team", Set.of("ops")), Multimaps.asMap(tags.toMap()));
        // Dropping the sim feature hides the tags again, even with tagsEnabled true.
        features.set(new Features(Set.of("basic")));
        assertEquals(Map.of(), Multimaps.asMap(tags.toMap()));
    }

    @Test
    void keysTakeTheirIntegrationPrefixAndTagsTooLongOrTooManyAreDropped() throws Exception {
        config.set(monitorConfig("{\"tagsEnabled\": true, \"maxTagsPerMachine\": 4}"));
        // Docker keys gain the 7-character prefix "Docker\0": 248 k's make a 255-character key
        // that is kept, while 249 make 256 and that tag is dropped. The 256-character smart agent
        // value is dropped as well.
        MachineTags tags = injector.getInstance(DefaultMachineTagsFactory.class).create(Map.of(
                MachineTagMapName.DOCKER_INTEGRATION_TAG_MAP, ImmutableSetMultimap.of(
                        "image", "nginx", Strings.repeat("k", 248), "prefixed key of 255", Strings.repeat("k", 249), "256"),
                MachineTagMapName.SMART_AGENT_INTEGRATION_TAG_MAP, ImmutableSetMultimap.of("id", Strings.repeat("v", 256))));
        assertEquals(Map.of("Docker\0image", Set.of("nginx"), "Docker\0" + Strings.repeat("k", 248), Set.of("prefixed key of 255")),
                Multimaps.asMap(tags.toMap()));

        // Replaces the smart agent map with three tags, giving five with the two Docker ones, one
        // over the limit of 4.
        tags.updateTagMap(MachineTagMapName.SMART_AGENT_INTEGRATION_TAG_MAP, ImmutableSetMultimap.of("id", "a", "zone", "b", "rack", "c"));
        SetMultimap<String, String> limited = tags.toMap();
        assertEquals(4, limited.size());
        config.set(monitorConfig("{\"tagsEnabled\": true}"));
        assertEquals(5, tags.toMap().size()); // the default limit is 50
    }

    private static AgentMonitorConfig monitorConfig(String json) throws Exception {
        return new ObjectMapper().readValue(json, AgentMonitorConfig.class);
    }
}
