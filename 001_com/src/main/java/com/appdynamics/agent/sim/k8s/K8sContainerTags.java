package com.appdynamics.agent.sim.k8s;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.extern.slf4j.Slf4j;

/**
  * Given containers, retrieve tags from kubernetes
 */
@Slf4j
public class K8sContainerTags {

    /**
     * One shared map, used as the tags of every container whose lookup failed.
     */
    private final static Map<String, String> EMPTY_TAG_MAP = new HashMap<String, String>();

    private final K8sClient k8sClient;
    /**
     * Keyed by container ID. A new container maps to an empty map until updateTags runs.
     */
    private ConcurrentMap<String, Map<String, String>> containerToTagsMap;

    @Inject
    public K8sContainerTags(K8sClient k8sClient) {
        this.k8sClient = k8sClient;
        containerToTagsMap = new ConcurrentHashMap<String, Map<String, String>>();
    }

    /**
     * Updates the list of running containers
     * @param activeContainerIds: a Collection of Strings that represent running container ids.
     */
    public void updateContainers(Set<String> activeContainerIds) {
        log.debug("Active container ids: " + activeContainerIds);
        // First remove containerToTagsMap entries for containers that are no longer running
        containerToTagsMap.keySet().retainAll(activeContainerIds);

        // Now initialize containerToTagsMap entries for new containers
        // If old containers still exist, leave them where they are
        for (String containerId : activeContainerIds) {
            // Known containers keep their current tags; only unseen IDs get an empty map.
            if (!containerToTagsMap.containsKey(containerId)) {
                containerToTagsMap.put(containerId, new HashMap<String, String>());
            }
        }
    }

    /**
     * (Re)-populate tags for all containers.
     */
    public void updateTags() {
        for (String containerId : containerToTagsMap.keySet()) {
            Map<String, String> tagsMap;
            try {
                ImmutableMap.Builder<String, String> mapBuilder = ImmutableMap.builder();
                log.debug("Retrieving kubernetes labels for container: " + containerId);
                mapBuilder.putAll(k8sClient.getReplicaSetLabelsByContainerId(containerId));
                log.debug("Finished retrieving kubernetes labels");
                tagsMap = mapBuilder.build();
            } catch (Exception e) {
                log.debug("Skip retrieving Kubernetes tags for container " + containerId + ". Server is either not orchestrated by Kubernetes " +
                        "or  not able to connect to Kubernetes Master API");
                log.error("Error retrieving tags from Kubernetes", e);
                tagsMap = EMPTY_TAG_MAP;
            }
            containerToTagsMap.put(containerId, tagsMap);
        }
    }

    /**
     * Gets the tags for a docker container based on containerId
     * @param containerId - the identifier of the docker container
     * @return a Map of string, string key,value pairs representing tags for the docker container
     */
    public Map<String, String> getTagsByContainerId(String containerId) {
        // Never returns null; an unknown container gets an immutable empty map.
        Map<String, String> tagsMap = containerToTagsMap.get(containerId);
        if (tagsMap == null) {
            return Collections.emptyMap();
        }
        return tagsMap;
    }

    /**
     * Clear docker container tags
     */
    public void clearTags() {
        containerToTagsMap.clear();
    }

}
