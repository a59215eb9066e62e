package com.appdynamics.agent.sim.containerd;

import com.appdynamics.agent.sim.containerd.model.ContainerdApiContainerMetricsRawData;
import com.appdynamics.agent.sim.containerd.model.ContainerdContainerDto;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.containerd.ContainerdStandIn;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/**
 * ContainerdService against the containerd stand-in on a socket of its own; the ctr stand-in
 * (stubs/bin, on the tests' PATH) gives the metrics. The socket path is read once, when
 * ContainerdServiceConstants loads, so both cases share it.
 */
class ContainerdServiceTest {

    @TempDir
    static Path dir;
    static Path socket;

    @BeforeAll
    static void socketPath() {
        socket = dir.resolve("containerd.sock");
        System.setProperty("containerd.socket", socket.toString());
        // Reading the constant here loads ContainerdServiceConstants after the property is set. If
        // the class had loaded earlier, this assertion fails instead of the cases quietly using
        // another socket.
        assertEquals(socket.toString(), ContainerdServiceConstants.CONTAINERD_SOCKET_ADDRESS);
    }

    @AfterAll
    static void clearSocketPath() {
        System.clearProperty("containerd.socket");
    }

    @Test
    void listsRunningContainersAndReadsTheirMetrics() throws Exception {
        try (ContainerdStandIn containerd = new ContainerdStandIn(Paths.get("stubs/standin/containerd.json"), socket)) {
            ContainerdService service = new ContainerdService();

            // Keyed by ID so lookups don't depend on listing order; the sorted key list then shows
            // that exactly these two containers are listed.
            Map<String, ContainerdContainerDto> running = service.getContainers().stream()
                    .collect(Collectors.toMap(ContainerdContainerDto::getId, container -> container));
            assertEquals(List.of("api-5f7d", "redis"), running.keySet().stream().sorted().collect(Collectors.toList()));
            assertEquals("k8s.io", running.get("api-5f7d").getNamespace());
            // Task properties are fetched per namespace, so api-5f7d is found under k8s.io and
            // redis under default.
            assertEquals("2024-05-01T10:05:00.250Z", service.getTaskProperties("k8s.io").get("api-5f7d").getUpdatedAt());
            assertEquals(Map.of("app", "cache"), service.getTaskProperties("default").get("redis").getLabels());

            ContainerdApiContainerMetricsRawData api = service.getContainerMetricsRawData(running.get("api-5f7d"));
            assertEquals(1234567000L, api.getCpus().getCpuUsageStats().getTotalUsage());
            assertEquals(73400320, api.getMemory().getMemUsage());
            assertEquals(3, api.getMemory().getStatsObject().getPgMajFault());
            ContainerdApiContainerMetricsRawData redis = service.getContainerMetricsRawData(running.get("redis"));
            assertEquals(987654321, redis.getCpus().getCpuUsageStats().getTotalUsage());
            assertEquals(10485760, redis.getMemory().getMemUsage());
            assertEquals(7, redis.getMemory().getStatsObject().getPgMajFault());
        }
    }

    @Test
    void failedCallThrowsInsteadOfWaiting() {
        assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(ExecutionException.class, new ContainerdService()::getContainers));
    }
}
