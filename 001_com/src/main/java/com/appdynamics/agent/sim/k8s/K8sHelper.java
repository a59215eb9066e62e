/*
 * Builds composite keys for Kubernetes label data by joining the parts with a NUL character, and
 * formats a replica-set descriptor string. Fabric8Client uses getKey to combine a "pod" or "rs"
 * prefix with a label name.
 */
package com.appdynamics.agent.sim.k8s;

public class K8sHelper {

    private static final String NAME = "Name";

    public static final String POD = "pod";

    public static final String REPLICA_SET = "rs";

    private static final String REPLICAS = "Replicas";

    public static final String REPLICA_SET_KIND_NAME = "ReplicaSet";

    /**
     * getKey("pod", "app") returns "pod\0app". A null or empty argument list returns "".
     */
    public String getKey(String...keyPath) {
        StringBuilder result = new StringBuilder();
        if (keyPath != null && keyPath.length > 0) {
            result.append(keyPath[0]);
            for(int i = 1; i < keyPath.length; i++)  {
                result.append("\0" ).append(keyPath[i]);
            }
        }
        return result.toString();
    }

    /**
     * getRsPrefix("web", "app=web", "3") returns "rs:{Name=web\0app=web\0Replicas=3}". The
     * selector is inserted as given.
     */
    public String getRsPrefix(String name, String selector, String replicas) {
        StringBuilder result = new StringBuilder("rs:{");
        result.append(NAME).append("=").append(name);
        result.append("\0").append(selector);
        result.append("\0").append(REPLICAS).append("=").append(replicas);
        result.append("}");

        return result.toString();
    }
}
