package com.appdynamics.agent.sim.containerd;

public class ContainerdServiceConstants {

    /**
     * Every gRPC channel in ContainerdService, and the ctr command it runs, connects to this unix
     * domain socket, so containerd must be listening there. The system property containerd.socket
     * sets it; it is read once, when this class loads.
     */
    public static final String CONTAINERD_SOCKET_ADDRESS = System.getProperty("containerd.socket", "/run/containerd/containerd.sock");
    /**
     * This is the gRPC metadata key that containerd reads to choose the namespace of a request.
     */
    public static final String NAMESPACE_KEY = "containerd-namespace";
    public static final String NAMESPACE_NAME = "name";

    public static final String USAGE_USEC = "usage_usec";
    public static final String TOTAL = "total";
    public static final String MAJOR_PAGE_FAULTS = "pgmajfault";
    /**
     * This is the alternate major-page-fault key, read only when pgmajfault is missing.
     */
    public static final String MAJOR_PAGE_FAULTS_K8S = "pg_fault";
    public static final String USAGE = "usage";
    public static final String USAGE_LIMIT = "usage_limit";
    public static final String CONTAINER_ID = "id";
    public static final String CONTAINER_IMAGE = "image";
    public static final String CREATED_AT = "createdAt";
    public static final String UPDATED_AT = "updatedAt";
    public static final String LABELS = "labels";
    public static final String CONTAINER_STATUS = "status";
    public static final String CONTAINER_CPU = "cpu";
    public static final String CONTAINER_MEMORY = "memory";
}
