package com.appdynamics.agent.sim.k8s;

import com.appdynamics.agent.sim.log.SimAgentRepetitiveLogger;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.fabric8.kubernetes.api.model.ContainerStatus;
import io.fabric8.kubernetes.api.model.ObjectMeta;
import io.fabric8.kubernetes.api.model.OwnerReference;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.api.model.PodList;
import io.fabric8.kubernetes.api.model.extensions.ReplicaSet;
import io.fabric8.kubernetes.api.model.extensions.ReplicaSetList;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Fabric8Client implements K8sClient {

    private static final String K8S_DOCKER_CONTAINER_ID_PREFIX = "docker://";

    /**
     * This field is absent when the client could not be created or reached. Every lookup method
     * checks it before calling the cluster.
     */
    private final Optional<KubernetesClient> client;
    private final K8sHelper helper;
    private final SimAgentRepetitiveLogger repetitiveLogger;


    @Inject
    public Fabric8Client(K8sHelper helper, Provider<KubernetesClient> clientProvider,
                         SimAgentRepetitiveLogger repetitiveLogger) {
        // This call blocks the constructor on a getVersion request to the cluster.
        this.client = getKubernetesClient(clientProvider);
        this.helper = helper;
        this.repetitiveLogger = repetitiveLogger;
    }

    // Get all labels from pod and owning replicaset attached to this container
    @Override
    public Map<String, String> getReplicaSetLabelsByContainerId(String targetContainerId) {
        log.debug("Getting K8s rs labels for container with id: " + targetContainerId);
        Map<String, String> containerLabels = new HashMap<>();

        // An absent result covers two cases, no client and no pod holding the container. Either
        // way the empty map is returned.
        Optional<Pod> podOpt = getPodByContainerId(targetContainerId);
        if (!podOpt.isPresent()) {
            return containerLabels;
        }
        ObjectMeta podMeta = podOpt.get().getMetadata();
        // The pod name goes under the bare key "pod", while labels go under "pod" + NUL + label
        // name, so the two cannot collide. For example, the label app=web becomes the key
        // "pod\0app".
        containerLabels.put(K8sHelper.POD, podMeta.getName());
        addLabels(containerLabels, K8sHelper.POD, podMeta);

        // The replica-set labels are optional. If no owning ReplicaSet is found, the map still
        // holds the pod entries.
        Optional<ReplicaSet> rsOpt = findReplicaSetForPod(podOpt.get());
        if (rsOpt.isPresent()) {
            ReplicaSet rs = rsOpt.get();
            containerLabels.put(K8sHelper.REPLICA_SET, rs.getMetadata().getName());
            addLabels(containerLabels, K8sHelper.REPLICA_SET, rs.getMetadata());
        }

        return containerLabels;
    }

    /**
     * Unlike the replica-set lookup, this loop does not stop at the first match. If several pods
     * report the same container id, later pods overwrite earlier entries with equal keys.
     */
    @Override
    public Map<String, String> getPodLabelsByContainerId(String targetContainerId) {
        log.debug("Getting K8s labels for container with id: " + targetContainerId);
        Map<String, String> containerLabels = new HashMap<>();
        if (!client.isPresent()) {
            return containerLabels;
        }

        // Every call lists all pods in every namespace. Exceptions from the list call are not
        // caught here and reach the caller.
        PodList podList = client.get().pods().inAnyNamespace().list();
        for (Pod pod: podList.getItems()) {
            List<ContainerStatus> containerStatuses = pod.getStatus().getContainerStatuses();
            if (hasContainerStatus(containerStatuses, targetContainerId)) {
                ObjectMeta podMeta = pod.getMetadata();
                containerLabels.put(K8sHelper.POD, podMeta.getName());
                addLabels(containerLabels, K8sHelper.POD, podMeta);
            }

        }

        if (log.isTraceEnabled()) {
            StringBuilder logStrBuilder = new StringBuilder("Collected labels: ");
            for (Map.Entry<String, String> entry : containerLabels.entrySet()) {
                logStrBuilder.append(entry.getKey()).append(" - ").append(entry.getValue());
            }
            log.trace(logStrBuilder.toString());
        }
        log.debug("Size of K8s labels collected: " + containerLabels.size());

        return containerLabels;
    }

    /**
     * This returns the first pod, in list order, whose container statuses contain the id.
     */
    private Optional<Pod> getPodByContainerId(String targetContainerId) {
        Optional<Pod> podOpt = Optional.absent();
        if (!client.isPresent()) {
            return podOpt;
        }
        PodList podList = client.get().pods().inAnyNamespace().list();
        for (Pod pod: podList.getItems()) {
            List<ContainerStatus> containerStatuses = pod.getStatus().getContainerStatuses();
            if (hasContainerStatus(containerStatuses, targetContainerId)) {
                podOpt = Optional.of(pod);
                break;
            }
        }
        return podOpt;
    }

    private Optional<ReplicaSet> findReplicaSetForPod(Pod pod) {
        if (!client.isPresent()) {
            return Optional.absent();
        }
        for (OwnerReference owner : pod.getMetadata().getOwnerReferences()) {
            log.trace("  Owner reference - kind: " + owner.getKind() + ", name: " + owner.getName());
            // The match uses contains rather than equals, so any owner kind whose name includes
            // "ReplicaSet" is followed.
            if (owner.getKind().contains(K8sHelper.REPLICA_SET_KIND_NAME)) {
                try {
                    // The full replica-set list is fetched again for each matching owner, and
                    // replica sets are matched by name alone across all namespaces. A failure is
                    // logged through the repetitive logger, and the loop goes on to the remaining
                    // owners.
                    ReplicaSetList rsList = client.get().extensions().replicaSets().inAnyNamespace().list();
                    for (ReplicaSet rs : rsList.getItems()) {
                        if (rs.getMetadata().getName().equals(owner.getName())) {
                            return Optional.of(rs);
                        }
                    }
                } catch (Exception e) {
                    repetitiveLogger.error(log, "ReplicaSet call to get labels failed due to exception:", e);
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Labels are written into the caller's map. Existing entries with the same composed key are
     * replaced.
     */
    private void addLabels(Map<String,String> output, String prefix, ObjectMeta meta) {
        Map<String, String> labels =  meta.getLabels();
        if (labels == null) {
            return;
        }

        for (Map.Entry<String, String> e : labels.entrySet()) {
            String key = helper.getKey(prefix, e.getKey());
            output.put(key, e.getValue());
        }
    }

    private boolean hasContainerStatus(List<ContainerStatus> containerStatuses, String containerId) {
        String dockerIdWithPrefix = K8S_DOCKER_CONTAINER_ID_PREFIX + containerId;
        for (ContainerStatus containerStatus: containerStatuses) {
            if (dockerIdWithPrefix.equals(containerStatus.getContainerID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * getVersion makes a real request, so a client that builds but cannot reach an API server is
     * treated as no Kubernetes.
     */
    private Optional<KubernetesClient> getKubernetesClient(Provider<KubernetesClient> clientProvider) {
        Optional<KubernetesClient> cli = Optional.absent();
        try {
            cli = Optional.of(clientProvider.get());
            // test calling an api to ensure client works
            cli.get().getVersion();
        } catch (Exception e) {
            // cli may already be set when getVersion throws, so it is reset here so that an
            // unreachable client is never kept.
            cli = Optional.absent();
            log.info("No Kubernetes was detected.");
            log.debug("K8s error", e);
        }
        return cli;
    }

}
