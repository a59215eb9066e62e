// Stand-in for the Kubernetes API server: fabric8's served mock server on loopback, holding the pods and replica sets of a JSON file.
package standin.k8s;

import io.fabric8.kubernetes.api.model.HasMetadata;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.client.NamespacedKubernetesClient;
import io.fabric8.kubernetes.client.server.mock.KubernetesMixedDispatcher;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;
import io.fabric8.mockwebserver.Context;
import io.fabric8.mockwebserver.ServerRequest;
import io.fabric8.mockwebserver.ServerResponse;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Usage: {@code KubernetesStandIn <resources.json> [port]}. The file is a Kubernetes List (or one
 * resource); its items are created in the mock server's store, which then answers reads, lists,
 * /version and writes as an API server does. Pods keep the status the file gives them.
 */
public class KubernetesStandIn implements Closeable {

    private final KubernetesMockServer server;

    private KubernetesStandIn(KubernetesMockServer server) {
        this.server = server;
    }

    /**
     * Port 0 takes a free port.
     */
    public static KubernetesStandIn start(Path resourcesFile, int port) throws IOException {
        // the mixed dispatcher answers / and /version from the server's own expectations and the rest from its store
        Map<ServerRequest, Queue<ServerResponse>> expectations = new HashMap<>();
        KubernetesMockServer server = new KubernetesMockServer(new Context(), new MockWebServer(), expectations,
                new KubernetesMixedDispatcher(expectations, Collections.emptyList()), false);
        server.init(InetAddress.getLoopbackAddress(), port);
        try (NamespacedKubernetesClient client = server.createClient();
             InputStream in = Files.newInputStream(resourcesFile)) {
            for (HasMetadata item : client.load(in).items()) {
                client.resource(item).create();
                if (item instanceof Pod && ((Pod) item).getStatus() != null) {
                    // a create leaves the status out, as the API server does; it is written apart
                    client.resource(item).updateStatus();
                }
            }
        } catch (RuntimeException e) {
            server.destroy();
            throw e;
        }
        return new KubernetesStandIn(server);
    }

    public String getUrl() {
        return server.url("/").replaceAll("/$", "");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: KubernetesStandIn <resources.json> [port]");
            System.exit(2);
        }
        KubernetesStandIn standIn = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Kubernetes API stand-in on " + standIn.getUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        Thread.currentThread().join();
    }

    @Override
    public void close() {
        server.destroy();
    }
}
