/*
 * Runs the HTTP target checker against a JDK HttpServer on an ephemeral loopback port. The server
 * has three contexts: one echoes the request, one redirects, and one hangs until released. Each
 * check builds a fresh config and checker around a shared client and rule factory, then inspects
 * the response and validation results. A separate test feeds made-up results into a task's history
 * to drive its health state, and sends no request itself. The server is built before each test and
 * stopped after it; the hang latch is released first so the blocked handler thread can finish.
 */
package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.agent.sim.sam.validator.RuleModule;
import com.appdynamics.agent.sim.sam.validator.RuleChainFactory;
import com.appdynamics.sim.common.rest.sam.HttpHeaderDto;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpConfigDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpMethodDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.google.common.base.Optional;
import com.google.common.base.Ticker;
import com.google.inject.Guice;
import com.sun.net.httpserver.HttpServer;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpTargetCheckerTest {

    /**
     * Built once from RuleModule, so checks use the rules that module binds rather than hand-built
     * ones.
     */
    private static final RuleChainFactory RULES = Guice.createInjector(new RuleModule()).getInstance(RuleChainFactory.class);
    /**
     * One client for all tests, taken from the checker module's provider, so redirect and timeout
     * behaviour is whatever that provider configures.
     */
    private static final CloseableHttpClient CLIENT = new CheckerModule().provideHttpClient();
    /**
     * Stays shut until stopTarget counts it down; /hang blocks on it so the checker's read gives
     * up first.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @BeforeEach
    void startTarget() throws IOException {
        // Port 0 lets the OS pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each exchange its own thread, so a /hang handler blocked on the
        // latch does not stall other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", exchange -> {
            // Joins method, X-Probe header and body with spaces: POST with body ping gives "POST 1
            // ping" (11 bytes), while GET with no body gives "GET 1 " because the body reads as
            // empty.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Probe") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Served", "yes");
            // A length of 0 makes the server use chunked encoding, so the body length is not
            // announced in the headers.
            exchange.sendResponseHeaders(201, 0);
            exchange.getResponseBody().write(request.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/echo");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/hang", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopTarget() {
        // Counted down before stopping so a handler still waiting in /hang returns instead of
        // holding its thread.
        release.countDown();
        server.stop(0);
    }

    @Test
    void sendsTheConfiguredRequestAndValidatesTheBoundedResponse() {
        // Download size 8 cuts the 11-byte echo "POST 1 ping" down to "POST 1 p", and the reported
        // size is the 8 bytes kept.
        HttpTargetCheckerResult result = check(url("/echo"), SamTargetHttpMethodDto.POST, "ping", 8,
                rule(SamRuleFieldDto.STATUS_CODE, SamRuleOperatorDto.EQUALS, "201"));
        HttpTargetCheckerResult.ResponseResult response = result.getResponseResult().get();
        assertEquals(Optional.of("POST 1 p"), response.getResponseBody());
        assertEquals(8, response.getResponseSize());
        assertEquals("Created", response.getResponseReasonPhrase());
        // The JDK server normalises header names to an uppercase first letter and lowercase rest,
        // so X-Served arrives as X-served.
        assertTrue(response.getResponseHeaders().contains(new HttpHeaderDto("X-served", "yes")));
        assertTrue(result.isServiceHealthy());
        assertEquals("All checks passed.", result.getValidationResult().getValidationMessage());

        // GET echoes "GET 1 " (6 bytes): status 201 passes, the prefix rule fails and the size
        // rule would fail too, yet the message names only the prefix rule, the first failure in
        // rule order.
        result = check(url("/echo"), SamTargetHttpMethodDto.GET, null, 100,
                rule(SamRuleFieldDto.STATUS_CODE, SamRuleOperatorDto.EQUALS, "201"),
                rule(SamRuleFieldDto.RESPONSE_CONTENT, SamRuleOperatorDto.STARTS_WITH, "POST"),
                rule(SamRuleFieldDto.RESPONSE_SIZE, SamRuleOperatorDto.GREATER_THAN, "1000"));
        assertTrue(result.getResponseResult().isPresent());
        assertFalse(result.isServiceHealthy());
        assertEquals("Failed to validate: Response body does not start with POST.", result.getValidationResult().getValidationMessage());
    }

    @Test
    void unreachableRestrictedAndSilentTargetsGiveNoResponse() throws IOException {
        // Binding port 0 and then closing the socket leaves a loopback port with nothing
        // listening, so the connect is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertFailed("Failed to execute request: Connection refused", check("http://127.0.0.1:" + closedPort + "/", SamTargetHttpMethodDto.GET, null, 100));
        // The starting URL is itself on loopback and is accepted; only the redirect to /echo is
        // refused, leaving no response result.
        assertFailed("Failed to execute request: Target URL Redirects to a loopback address", check(url("/moved"), SamTargetHttpMethodDto.HEAD, null, 100));

        // The handler never answers while the latch is shut, so the outcome comes from the
        // checker's read timeout; the 5-second preemptive limit fails the test if that timeout
        // never fires.
        assertFailed("Failed to execute request: Read timed out", assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> check(url("/hang"), SamTargetHttpMethodDto.GET, null, 100)));
    }

    @Test
    void stateChangesOnlyWhenTheFullWindowPassesAThreshold() {
        SamTargetHttpConfigDto config = new SamTargetHttpConfigDto("http://127.0.0.1/", SamTargetHttpMethodDto.GET, List.of(), null,
                1, 1, false, 1, List.of(), 3, 2, 3, 10);
        // Only getHistory and evaluateServiceHealthState are called below, so the other
        // collaborators are null or a lambda returning null.
        HttpTargetCheckerTask task = new HttpTargetCheckerTask(new SamTargetHttpFullDto(1, "t", config, SamTargetStateDto.NORMAL),
                null, c -> null, null, null, new EvictingQueueFactory(), null, new SamEventDataFactory());
        HttpTargetCheckerResult up = result(true);
        HttpTargetCheckerResult down = result(false);

        // window of 3: two failures give CRITICAL, three successes give NORMAL, anything else keeps the state
        StringBuilder changes = new StringBuilder();
        // Starting from NORMAL, the windows are [down], [down up] and [down up down], which holds
        // two failures and turns CRITICAL; [up down up] and [down up up] keep it, and [up up up]
        // returns NORMAL.
        for (HttpTargetCheckerResult next : List.of(down, up, down, up, up, up)) {
            task.getHistory().add(next);
            // evaluateServiceHealthState returns true only on a step that changed the state, so a
            // dash marks a step that kept it.
            changes.append(task.evaluateServiceHealthState() ? task.getCurrentState() : "-").append(' ');
        }
        assertEquals("- - CRITICAL - - NORMAL ", changes.toString());
    }

    /**
     * Every fake result carries the same 200 response and only the validation flag differs, so
     * that flag alone drives the state.
     */
    private static HttpTargetCheckerResult result(boolean healthy) {
        return new HttpTargetCheckerResult(Optional.of(new HttpTargetCheckerResult.ResponseResult(200, "OK", 1, 0, List.of(), Optional.absent())),
                new HttpTargetCheckerResult.ValidationResult(healthy, ""));
    }

    /**
     * A failed request leaves no response result, marks the service unhealthy and puts the error
     * text in the validation message.
     */
    private static void assertFailed(String message, HttpTargetCheckerResult result) {
        assertFalse(result.getResponseResult().isPresent());
        assertFalse(result.isServiceHealthy());
        assertEquals(message, result.getValidationResult().getValidationMessage());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static SamValidationRuleDto rule(SamRuleFieldDto field, SamRuleOperatorDto operator, String value) {
        return new SamValidationRuleDto(field, operator, value);
    }

    /**
     * Every check sends header X-Probe: 1 and forwards the given download size and rules; a null
     * body goes straight into the config.
     */
    private static HttpTargetCheckerResult check(String url, SamTargetHttpMethodDto method, String body, long downloadSize,
                                                 SamValidationRuleDto... rules) {
        SamTargetHttpConfigDto config = new SamTargetHttpConfigDto(url, method, List.of(new HttpHeaderDto("X-Probe", "1")), body,
                1000, 1000, true, downloadSize, List.of(rules), 1, 1, 1, 10);
        return new HttpTargetChecker(CLIENT, RULES, Ticker.systemTicker(), config).checkResource();
    }
}
