/*
 * Checks K8sContainerTags, which keeps a set of container ids and on updateTags fetches their
 * labels through a K8sClient into the map that getTagsByContainerId reads. The first test wires
 * K8sLabelModule to KubernetesStandIn through system properties. Names sit under "pod" and "rs",
 * and label keys get the prefix "pod\0" or "rs\0". The second test uses a client written in code
 * to show that tags change only on updateTags, a dropped id loses its tags at once, a throwing
 * lookup leaves only that id empty, and clearTags empties everything.
 */
package com.appdynamics.agent.sim.k8s;

import com.appdynamics.agent.sim.log.SimAgentRepetitiveLogger;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.inject.Guice;
import org.junit.jupiter.api.Test;
import standin.k8s.KubernetesStandIn;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class K8sContainerTagsTest {

    static final String WEB = "4f2c1a9be0d3c6f8a7e5b4d3c2b1a0f9e8d7c6b5a4f3e2d1c0b9a8f7e6d5c4b3";

    @Test
    void containersGetTheLabelsOfTheirPodAndReplicaSet() throws Exception {
        // An empty value means the server's URL, which is put in when the properties are set
        // below.
        Map<String, String> properties = Map.of("kubernetes.master", "", "kubernetes.auth.tryKubeConfig", "false",
                "kubernetes.auth.tryServiceAccount", "false");
        try (KubernetesStandIn k8s = KubernetesStandIn.start(Paths.get("stubs/standin/k8s-resources.json"), 0)) {
            properties.forEach((key, value) -> System.setProperty(key, value.isEmpty() ? k8s.getUrl() : value));
            // K8sLabelModule's only binding supplied by hand is this repetitive logger.
            SimAgentRepetitiveLogger repetitiveLogger = new SimAgentRepetitiveLogger(
                    CacheBuilder.newBuilder().build(CacheLoader.from(key -> new AtomicLong())), () -> 5L, () -> 10L);
            K8sContainerTags tags = Guice.createInjector(new K8sLabelModule(),
                    binder -> binder.bind(SimAgentRepetitiveLogger.class).toInstance(repetitiveLogger))
                    .getInstance(K8sContainerTags.class);

            // The three ids cover a container with a replica set, one in a pod alone, and one in
            // no pod.
            tags.updateContainers(Set.of(WEB, "1a2b3c4d5e6f", "not-in-a-pod"));
            tags.updateTags();

            assertEquals(Map.of("pod", "web-7d9c8b6f5-x2k4p", "pod\0app", "web", "pod\0tier", "front",
                    "rs", "web-7d9c8b6f5", "rs\0app", "web", "rs\0pod-template-hash", "7d9c8b6f5"),
                    tags.getTagsByContainerId(WEB));
            // A pod without a replica set yields only "pod" keys and no "rs" entries.
            assertEquals(Map.of("pod", "standalone", "pod\0app", "tool"), tags.getTagsByContainerId("1a2b3c4d5e6f"));
            // An unknown id gives an empty map, not null.
            assertTrue(tags.getTagsByContainerId("not-in-a-pod").isEmpty());
        } finally {
            // Cleared in finally so later tests in the same JVM don't pick up these properties.
            properties.keySet().forEach(System::clearProperty);
        }
    }

    @Test
    void tagsFollowTheRunningContainers() {
        // A mutable copy, so labels can be changed between updates.
        Map<String, Map<String, String>> labels = new HashMap<>(Map.of("a", Map.of("pod", "p-a"), "b", Map.of("pod", "p-b")));
        K8sContainerTags tags = new K8sContainerTags(new K8sClient() {
            @Override
            public Map<String, String> getPodLabelsByContainerId(String id) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Map<String, String> getReplicaSetLabelsByContainerId(String id) {
                if (id.equals("down")) {
                    throw new IllegalStateException("API server gone");
                }
                return labels.getOrDefault(id, Map.of());
            }
        });

        // Registering ids alone fetches nothing; tags appear only after updateTags.
        tags.updateContainers(Set.of("a", "down"));
        assertTrue(tags.getTagsByContainerId("a").isEmpty());
        // The failing lookup for "down" doesn't stop "a" from getting its labels.
        tags.updateTags();
        assertEquals(Map.of("pod", "p-a"), tags.getTagsByContainerId("a"));
        assertTrue(tags.getTagsByContainerId("down").isEmpty());

        // New labels and a new id have no effect until the next updateTags: "a" keeps old tags and
        // "b" has none.
        labels.put("a", Map.of("pod", "p-a2"));
        tags.updateContainers(Set.of("a", "b"));
        assertEquals(Map.of("pod", "p-a"), tags.getTagsByContainerId("a"));
        assertTrue(tags.getTagsByContainerId("b").isEmpty());
        tags.updateTags();
        assertEquals(Map.of("pod", "p-a2"), tags.getTagsByContainerId("a"));
        assertEquals(Map.of("pod", "p-b"), tags.getTagsByContainerId("b"));

        // Dropping "a" removes its tags at once, without waiting for updateTags.
        tags.updateContainers(Set.of("b"));
        assertTrue(tags.getTagsByContainerId("a").isEmpty());
        tags.clearTags();
        assertTrue(tags.getTagsByContainerId("b").isEmpty());
    }
}
