// Stand-in for containerd: answers the namespaces, containers and tasks List calls the agent makes, over gRPC on a unix socket, from a JSON file.
package standin.containerd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.Timestamp;

import containerd.services.containers.v1.ContainersGrpc;
import containerd.services.containers.v1.ContainersOuterClass;
import containerd.services.namespaces.v1.NamespaceOuterClass;
import containerd.services.namespaces.v1.NamespacesGrpc;
import containerd.services.tasks.v1.TasksGrpc;
import containerd.services.tasks.v1.TasksOuterClass;
import containerd.v1.types.Task;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerDomainSocketChannel;
import io.netty.channel.unix.DomainSocketAddress;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Usage: {@code ContainerdStandIn <containerd.json> <socket file>}. The file holds
 * {@code namespaces}, each with its {@code name} and {@code containers}: {@code id}, {@code image},
 * {@code labels}, {@code createdAt}/{@code updatedAt} (ISO instants), an optional {@code task}
 * ({@code pid}, {@code status} as containerd names it) and optional {@code metrics}, the JSON that
 * {@code ctr tasks metrics --format json} prints for it. Calls on containers and tasks must carry
 * the {@code containerd-namespace} header, as containerd asks. The metrics are laid out beside the
 * socket, in {@code <socket>.ctr/<namespace>/<id>.json}, where the ctr stand-in (stubs/bin/ctr)
 * reads them.
 */
public class ContainerdStandIn implements Closeable {

    private static final Metadata.Key<String> NAMESPACE_HEADER =
            Metadata.Key.of("containerd-namespace", Metadata.ASCII_STRING_MARSHALLER);
    private static final Context.Key<String> NAMESPACE = Context.key("namespace");

    private final JsonNode namespaces;
    private final Path socketFile;
    private final Path metricsDir;
    private final EventLoopGroup boss = new EpollEventLoopGroup(1);
    private final EventLoopGroup workers = new EpollEventLoopGroup(2);
    private final Server server;

    public ContainerdStandIn(Path inputFile, Path socketFile) throws IOException {
        this.namespaces = new ObjectMapper().readTree(inputFile.toFile()).path("namespaces");
        this.socketFile = socketFile;
        this.metricsDir = Paths.get(socketFile + ".ctr");
        ServerInterceptor namespaceHeader = new ServerInterceptor() {
            @Override
            public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
                                                              ServerCallHandler<Q, A> next) {
                return Contexts.interceptCall(Context.current().withValue(NAMESPACE, headers.get(NAMESPACE_HEADER)),
                        call, headers, next);
            }
        };
        this.server = NettyServerBuilder.forAddress(new DomainSocketAddress(socketFile.toString()))
                .channelType(EpollServerDomainSocketChannel.class)
                .bossEventLoopGroup(boss)
                .workerEventLoopGroup(workers)
                .addService(ServerInterceptors.intercept(new Namespaces(), namespaceHeader))
                .addService(ServerInterceptors.intercept(new Containers(), namespaceHeader))
                .addService(ServerInterceptors.intercept(new Tasks(), namespaceHeader))
                .build();
        writeMetrics();
        server.start();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: ContainerdStandIn <containerd.json> <socket file>");
            System.exit(2);
        }
        Path socket = Paths.get(args[1]).toAbsolutePath();
        ContainerdStandIn standIn = new ContainerdStandIn(Paths.get(args[0]), socket);
        System.out.println("containerd stand-in on " + socket + " (ctr metrics in " + standIn.metricsDir + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (IOException e) {
                // leaving anyway
            }
        }));
        standIn.server.awaitTermination();
    }

    @Override
    public void close() throws IOException {
        server.shutdownNow();
        boss.shutdownGracefully();
        workers.shutdownGracefully();
        Files.deleteIfExists(socketFile);
        if (Files.exists(metricsDir)) {
            try (Stream<Path> files = Files.walk(metricsDir)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
    }

    private void writeMetrics() throws IOException {
        for (JsonNode namespace : namespaces) {
            for (JsonNode container : namespace.path("containers")) {
                if (container.has("metrics")) {
                    Path file = metricsDir.resolve(namespace.path("name").asText())
                            .resolve(container.path("id").asText() + ".json");
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, container.path("metrics").toString());
                }
            }
        }
    }

    /**
     * The containers of the call's namespace, or null (after failing the call) when the header is
     * missing, as containerd refuses such calls.
     */
    private JsonNode containersOfCallNamespace(StreamObserver<?> responseObserver) {
        String name = NAMESPACE.get();
        if (name == null || name.isEmpty()) {
            responseObserver.onError(Status.FAILED_PRECONDITION.withDescription("namespace is required")
                    .asRuntimeException());
            return null;
        }
        for (JsonNode namespace : namespaces) {
            if (name.equals(namespace.path("name").asText())) {
                return namespace.path("containers");
            }
        }
        return new ObjectMapper().createArrayNode();
    }

    private static Timestamp timestamp(JsonNode instant) {
        // A missing or non-text time becomes the epoch, where containerd reports the times it
        // stored for the container.
        Instant time = instant.isTextual() ? Instant.parse(instant.asText()) : Instant.EPOCH;
        return Timestamp.newBuilder().setSeconds(time.getEpochSecond()).setNanos(time.getNano()).build();
    }

    private class Namespaces extends NamespacesGrpc.NamespacesImplBase {
        @Override
        public void list(NamespaceOuterClass.ListNamespacesRequest request,
                         StreamObserver<NamespaceOuterClass.ListNamespacesResponse> responseObserver) {
            NamespaceOuterClass.ListNamespacesResponse.Builder response = NamespaceOuterClass.ListNamespacesResponse.newBuilder();
            for (JsonNode namespace : namespaces) {
                response.addNamespaces(NamespaceOuterClass.Namespace.newBuilder().setName(namespace.path("name").asText()));
            }
            System.out.println("Namespaces/List -> " + response.getNamespacesCount());
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        }
    }

    private class Containers extends ContainersGrpc.ContainersImplBase {
        /**
         * The request's filters are ignored and every container of the namespace is listed, unlike
         * containerd, which applies them.
         */
        @Override
        public void list(ContainersOuterClass.ListContainersRequest request,
                         StreamObserver<ContainersOuterClass.ListContainersResponse> responseObserver) {
            JsonNode containers = containersOfCallNamespace(responseObserver);
            if (containers == null) {
                return;
            }
            ContainersOuterClass.ListContainersResponse.Builder response = ContainersOuterClass.ListContainersResponse.newBuilder();
            for (JsonNode container : containers) {
                // Only id, image, labels and the two times are filled in; containerd also sends
                // the runtime, spec and snapshot fields, which stay empty here.
                ContainersOuterClass.Container.Builder entry = response.addContainersBuilder()
                        .setId(container.path("id").asText())
                        .setImage(container.path("image").asText())
                        .setCreatedAt(timestamp(container.path("createdAt")))
                        .setUpdatedAt(timestamp(container.path("updatedAt")));
                container.path("labels").fields().forEachRemaining(label -> entry.putLabels(label.getKey(), label.getValue().asText()));
            }
            System.out.println("Containers/List " + NAMESPACE.get() + " -> " + response.getContainersCount());
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        }
    }

    private class Tasks extends TasksGrpc.TasksImplBase {
        /**
         * The request's filter is ignored, unlike containerd, which lists only the tasks that
         * match it.
         */
        @Override
        public void list(TasksOuterClass.ListTasksRequest request,
                         StreamObserver<TasksOuterClass.ListTasksResponse> responseObserver) {
            JsonNode containers = containersOfCallNamespace(responseObserver);
            if (containers == null) {
                return;
            }
            TasksOuterClass.ListTasksResponse.Builder response = TasksOuterClass.ListTasksResponse.newBuilder();
            for (JsonNode container : containers) {
                JsonNode task = container.path("task");
                if (task.isObject()) {
                    response.addTasks(Task.Process.newBuilder()
                            .setId(container.path("id").asText())
                            .setContainerId(container.path("id").asText())
                            .setPid(task.path("pid").asInt())
                            .setStatus(Task.Status.valueOf(task.path("status").asText("UNKNOWN"))));
                }
            }
            System.out.println("Tasks/List " + NAMESPACE.get() + " -> " + response.getTasksCount());
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        }
    }
}
