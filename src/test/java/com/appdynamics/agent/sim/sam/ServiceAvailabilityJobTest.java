/*
 * Runs service availability monitoring against a local HTTP endpoint, using faked controller,
 * scheduler, metrics and events services. Starting the framework context registers the tasks with
 * the fake scheduler, and the test then runs them by hand, in order, through run. The monitor
 * fetches targets and starts checkers, the checker task sends states, metrics and events, and
 * stopping the context cancels every scheduled future. The shared lists and map record what each
 * fake was asked. A second test calls SamEventService.sendEvent directly to see which properties
 * and details an event carries with and without a response.
 */
package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerResult;
import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerTask;
import com.appdynamics.agent.sim.sam.checker.SamEventData;
import com.appdynamics.agent.sim.time.TimeModule;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.events.EventsService;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.sim.agent.extensions.api.scheduling.Scheduler;
import com.appdynamics.sim.common.rest.sam.HttpHeaderDto;
import com.appdynamics.sim.common.rest.sam.SamRuleFieldDto;
import com.appdynamics.sim.common.rest.sam.SamRuleOperatorDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpConfigDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpMethodDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.appdynamics.sim.common.rest.sam.SamTargetsAgentService;
import com.appdynamics.sim.common.rest.sam.SamTargetsDto;
import com.appdynamics.sim.common.rest.sam.SamValidationRuleDto;
import com.appdynamics.voltron.FrameworkBootstrap;
import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServiceAvailabilityJobTest {

    /**
     * Every Runnable handed to the fake scheduler, in order, so run can pick them by owner.
     */
    private final List<Runnable> scheduled = new CopyOnWriteArrayList<>();
    /**
     * One future per scheduled Runnable, checked at the end to show that stopping the context
     * cancels them all.
     */
    private final List<ScheduledFuture<?>> futures = new CopyOnWriteArrayList<>();
    /**
     * Signatures the monitor sent when asking for targets, in order.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * Each state update the checker sent, as a map from target id to state.
     */
    private final List<Map<Long, SamTargetStateDto>> states = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Last value reported per metric name.
     */
    private final Map<String, Object> metrics = new HashMap<>();

    @Test
    void checksTheControllersTargetsAndReportsMetricsStatesAndEvents() throws Exception {
        // The endpoint answers with this status, so the test can switch a passing check to a
        // failing one.
        AtomicInteger status = new AtomicInteger(200);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The body "service UP" is 10 bytes, which is the response size expected below, and it
        // holds the "UP" the content rule looks for.
        server.createContext("/health", exchange -> {
            byte[] body = "service UP".getBytes();
            exchange.sendResponseHeaders(status.get(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        try {
            // The target checks that the status is 200 and the body contains "UP"; its state
            // starts as CRITICAL.
            SamTargetHttpFullDto target = new SamTargetHttpFullDto(7, "api", new SamTargetHttpConfigDto(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/health", SamTargetHttpMethodDto.GET,
                    List.of(new HttpHeaderDto("Accept", "text/plain")), null, 1000, 1000, false, 1000,
                    List.of(new SamValidationRuleDto(SamRuleFieldDto.STATUS_CODE, SamRuleOperatorDto.EQUALS, "200"),
                            new SamValidationRuleDto(SamRuleFieldDto.RESPONSE_CONTENT, SamRuleOperatorDto.CONTAINS, "UP")),
                    1, 1, 1, 10), SamTargetStateDto.CRITICAL);
            // a status code that is not a number: this target cannot start, and the one after it still does
            SamTargetHttpFullDto typo = new SamTargetHttpFullDto(6, "typo", new SamTargetHttpConfigDto(target.getConfig().getTarget(),
                    SamTargetHttpMethodDto.GET, List.of(), null, 1000, 1000, false, 1000,
                    List.of(new SamValidationRuleDto(SamRuleFieldDto.STATUS_CODE, SamRuleOperatorDto.EQUALS, "OK")), 1, 1, 1, 10), SamTargetStateDto.NORMAL);
            // Explicit bindings make the context fail on any dependency that is not bound here or
            // by the modules.
            FrameworkBootstrap.Context context = new FrameworkBootstrap.Factory().make().requireExplictBindings()
                    .add(new SamModule()).add(new TimeModule()).add(new AbstractModule() {
                        @Override protected void configure() {
                            bindConstant().annotatedWith(HostId.class).to("host-1");
                            bind(BootstrapConfiguration.class).toInstance(new DefaultBootstrapConfiguration());
                            bind(SamTargetsAgentService.class).toInstance(controller(typo, target));
                            // Each scheduled Runnable is kept for run, and the returned future is
                            // real, with an hour's delay, so it can be cancelled and checked.
                            bind(Scheduler.class).toInstance(fake(Scheduler.class, args -> {
                                scheduled.add((Runnable) args[0]);
                                futures.add(timer.schedule(() -> { }, 1, TimeUnit.HOURS));
                                return futures.get(futures.size() - 1);
                            }));
                            // Stores the value under the metric name; the map never holds the
                            // module, so the fake always answers true.
                            bind(MetricsService.class).toInstance(fake(MetricsService.class, args -> metrics.put((String) args[0], args[2]) != this));
                            bind(EventsService.class).toInstance((severity, type, summary, properties, details) ->
                                    events.add(severity + " " + type + ": " + summary + " " + properties.get("statusCode")));
                        }
                    }).start();

            // The first request carries an empty signature; the controller answers with both
            // targets and signature sig-1.
            run(ServiceAvailabilityMonitor.class);
            assertEquals(List.of(""), asked);
            run(SamEventService.class); // no check has run yet: nothing to send, and the periodic task lives on
            assertTrue(events.isEmpty());

            // One check passes both rules, so target 7 moves from CRITICAL to NORMAL with an INFO
            // event.
            run(HttpTargetCheckerTask.class);
            assertEquals(List.of(Map.of(7L, SamTargetStateDto.NORMAL)), states);
            assertEquals(List.of("INFO Service Availability: Monitored Service \"api\" validation result - All checks passed. 200"), events);
            // All checks passed, so the success rate is 100.
            assertEquals(100L, metrics.get("Hardware Resources|Service Availability|7|Success Rate (%)"));
            assertEquals(10L, metrics.get("Hardware Resources|Service Availability|7|Response Size (bytes)"));

            // With 503 the status rule fails, which turns the state to CRITICAL, the event to
            // ERROR and the success rate to 0.
            status.set(503);
            run(HttpTargetCheckerTask.class);
            assertEquals(Map.of(7L, SamTargetStateDto.CRITICAL), states.get(1));
            assertEquals("ERROR Service Availability: Monitored Service \"api\" validation result - "
                    + "Failed to validate: Response status code is not equal to 200. 503", events.get(1));
            assertEquals(0L, metrics.get("Hardware Resources|Service Availability|7|Success Rate (%)"));

            // Sending sig-1 gets no targets back, and the checker already running is kept.
            run(ServiceAvailabilityMonitor.class); // the signature is current: the same task goes on
            assertEquals(List.of("", "sig-1"), asked);
            // Stopping the context cancels each future the fake scheduler returned.
            context.stop();
            assertTrue(futures.stream().allMatch(ScheduledFuture::isCancelled));
        } finally {
            // Runs even when an assertion fails, so the timer thread and HTTP server never outlive
            // the test.
            timer.shutdownNow();
            server.stop(0);
        }
    }

    @Test
    void eventsCarryTheResponseOnlyWhenOneArrived() {
        Map<String, Object> props = new HashMap<>();
        Map<String, String> details = new HashMap<>();
        // The other dependencies are null, since sendEvent is called directly.
        SamEventService service = new SamEventService(null, null, (severity, type, summary, properties, detail) -> {
            props.putAll(properties);
            details.putAll(detail);
            props.put("summary", severity + " " + summary);
        }, null);
        // The target needs no config here, since sendEvent is called without running a check.
        SamTargetHttpFullDto target = new SamTargetHttpFullDto(3, "web", null, SamTargetStateDto.NORMAL);
        HttpTargetCheckerResult.ValidationResult failed = new HttpTargetCheckerResult.ValidationResult(false, "Failed to execute request: refused");

        // With no response the event has only the target id and the request; it is an ERROR even
        // though the state is WARNING.
        service.sendEvent(new SamEventData(new HttpTargetCheckerResult(Optional.absent(), failed), target, SamTargetStateDto.WARNING, "GET /"));
        assertEquals(Map.of("targetId", 3L, "summary", "ERROR Monitored Service \"web\" validation result - Failed to execute request: refused"), props);
        assertEquals(Map.of("request", "GET /"), details);

        HttpTargetCheckerResult.ResponseResult response = new HttpTargetCheckerResult.ResponseResult(
                200, "OK", 5L, 2, List.of(new HttpHeaderDto("Server", "x")), Optional.of("hi"));
        // With a response, the event adds size, time, status code and an INFO severity for the
        // NORMAL state.
        service.sendEvent(new SamEventData(new HttpTargetCheckerResult(Optional.of(response), failed), target, SamTargetStateDto.NORMAL, "GET /"));
        assertEquals(Map.of("targetId", 3L, "responseSizeBytes", 2L, "responseTimeMillis", 5L, "statusCode", 200L, "severity", "INFO",
                "summary", "INFO Monitored Service \"web\" validation result - Failed to execute request: refused"), props);
        // The response detail is the status line, a blank line, the headers, a blank line and then
        // the body.
        assertEquals("200 OK\n\nServer: x\n\nhi", details.get("response"));
    }

    private SamTargetsAgentService controller(SamTargetHttpFullDto... targets) {
        return new SamTargetsAgentService() {
            // Answers with the targets and sig-1 for any other signature, and with no targets once
            // sig-1 is sent back.
            @Override public SamTargetsDto getSamTargetsOfMachine(String hostId, String configSignature) {
                asked.add(configSignature);
                return "sig-1".equals(configSignature) ? new SamTargetsDto(null, null) : new SamTargetsDto(List.of(targets), "sig-1");
            }

            @Override public void updateState(String hostId, Map<Long, SamTargetStateDto> stateByTargetId) {
                assertEquals("host-1", hostId);
                states.add(stateByTargetId);
            }
        };
    }

    /**
     * Runs each kept Runnable that is an owner instance or a class nested in owner, such as a
     * lambda-free inner task.
     */
    private void run(Class<?> owner) {
        for (Runnable runnable : scheduled) {
            if (owner.isInstance(runnable) || runnable.getClass().getEnclosingClass() == owner) {
                runnable.run();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, java.util.function.Function<Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, 
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(answer, args) : answer.apply(args));
    }
}
