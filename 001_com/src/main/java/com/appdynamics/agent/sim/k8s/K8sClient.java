package com.appdynamics.agent.sim.k8s;

import java.util.Map;

/** An interface to get metadata info about pods and replicasets running in the K8s cluster */
public interface K8sClient {

    /**
     * Gets all the information about all the labels in Kubernetes that match
     * the given docker container id.
     * @param dockerContainerId - the container ID given by docker
     * @return set of keys and values (both Strings) about the labels in the K8s cluster
     */
    Map<String, String> getPodLabelsByContainerId(String dockerContainerId);

    /**
     * Like getPodLabelsByContainerId, but also adds the name and labels of the pod's owning
     * ReplicaSet under "rs"-prefixed keys.
     */
    Map<String, String> getReplicaSetLabelsByContainerId(String targetContainerId);

}
