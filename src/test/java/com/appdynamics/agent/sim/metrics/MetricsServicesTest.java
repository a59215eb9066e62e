/*
 * Checks how reported metric values reach the shared aggregator factory, first with a plain
 * metrics module and then with dynamic monitoring switched on. Each test builds a Guice injector,
 * takes the MetricsService from it and reports values. It then reads back what the aggregators
 * collected through timeslice, which gives a sorted, printable map. bindAgent puts the one
 * aggregators instance into both injectors, so whatever the service registers is what timeslice
 * later drains. The second test also writes a category file, fakes the controller's configuration
 * answer and runs the mode task by hand, so the mode change happens at a known point.
 */
package com.appdynamics.agent.sim.metrics;

import com.appdynamics.agent.sim.common.SimMachineIdsModule;
import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.AgentConfigDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.dmm.AgentDynamicMonitoringModule;
import com.appdynamics.agent.sim.dmm.DynamicMonitoringModeTask;
import com.appdynamics.agent.sim.dmm.SimMachineIdSupplier;
import com.appdynamics.agent.sim.lightagent.LightAgentRegistry;
import com.appdynamics.agent.sim.lightagent.LightSystemAgentRegistry;
import com.appdynamics.agent.sim.scheduling.SchedulerModule;
import com.appdynamics.agent.sim.time.TimeModule;
import com.appdynamics.sim.agent.extensions.api.metrics.MetricsService;
import com.appdynamics.sim.agent.extensions.api.rawdata.RawDataLong;
import com.appdynamics.sim.common.biz.shared.machines.AgentMonitorConfig;
import com.appdynamics.sim.common.rest.config.SimAgentConfigService;
import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricIdentifier;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporterFactory;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.SystemMetricAggregatorFactory;
import com.fenvetra.ee.util.logging.Slf4JLogger;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType.AVERAGE;
import static com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType.OBSERVATION;
import static com.appdynamics.sim.agent.extensions.api.metrics.ExtensionMetricAggregatorType.SUM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MetricsServicesTest {
    /**
     * One factory per test instance; the service writes into it and timeslice reads from it. By
     * the first test's assertions, the third argument caps how many distinct metrics are
     * registered: three are kept and a fourth is not.
     */
    private final SystemMetricAggregatorFactory aggregators =
            new SystemMetricAggregatorFactory(new Slf4JLogger(LoggerFactory.getLogger("metrics")), null, 3);
    /**
     * The Guava module lets the mapper handle Guava types when GenericConfig builds the
     * controller's answer and when the agent reads it.
     */
    private final ObjectMapper mapper = new ObjectMapper().registerModule(new GuavaModule());

    @TempDir
    Path conf;

    @Test
    void withoutDynamicMonitoringEachMetricIsAggregatedWithTheRollupsOfItsTypeUpToTheLimit() {
        // No dynamic-monitoring module is installed here, so no mode filtering applies to these
        // reports.
        MetricsService metrics = Guice.createInjector(new AgentMetricsModule(), new TimeModule(), this::bindAgent)
                .getInstance(MetricsService.class);

        // Two SUM reports for one name add up: 2 + 3 gives the COLLECTIVE sum of 5 expected below.
        assertTrue(metrics.reportMetric("Custom Metrics|Requests", SUM, 2));
        assertTrue(metrics.reportMetric("Custom Metrics|Requests", SUM, 3));
        assertTrue(metrics.reportMetric("Custom Metrics|Latency", AVERAGE, new RawDataLong(40L, null)));
        // A raw value with no number, only text, is refused and registers nothing, so it does not
        // count toward the limit.
        assertFalse(metrics.reportMetric("Custom Metrics|Errors", SUM, new RawDataLong(null, "unreadable")));
        // By the expected output, an OBSERVATION metric ends up with the same AVERAGE/INDIVIDUAL
        // rollups as the AVERAGE one.
        assertTrue(metrics.reportMetric("Custom Metrics|Free", OBSERVATION, 7));
        // a fourth metric passes the limit of three the aggregators were given: it is dropped
        metrics.reportMetric("Custom Metrics|Over", OBSERVATION, 1);

        // Three names remain, sorted by the TreeMap: the SUM total, the average and the
        // observation; Errors and Over are absent.
        assertEquals("{Custom Metrics|Free=AVERAGE/INDIVIDUAL 7, Custom Metrics|Latency=AVERAGE/INDIVIDUAL 40, "
                + "Custom Metrics|Requests=SUM/COLLECTIVE 5}", timeslice());
    }

    @Test
    void withDynamicMonitoringOnlyTheMetricsOfTheModeTheControllerAnswersGetThrough() throws Exception {
        // Each entry maps a mode to the metric names that belong only to it; names in no entry are
        // not tied to a mode.
        Files.writeString(conf.resolve("metric-category-data.json"), "[{\"mode\": \"DIAGNOSTIC\", "
                + "\"metrics\": [\"Custom Metrics|Detail\"]}, {\"mode\": \"ADVANCED_DIAGNOSTIC\", \"metrics\": [\"Custom Metrics|Debug\"]}]");
        List<String> requests = new ArrayList<>();
        // The fake controller records which machine asked and the raw config it sent, then answers
        // that only DIAGNOSTIC is enabled.
        SimAgentConfigService controller = (machineId, config) -> {
            requests.add(machineId + " " + config.getRawConfig());
            return GenericConfig.builder(mapper)
                    .put("_dynamicMonitoringMachineAgentConfig", Map.of("modes", List.of("DIAGNOSTIC"))).build();
        };
        SimMachineIdSupplier machineId = new SimMachineIdSupplier();
        // A nonzero machine id lets reports through; the end of the test sets it to 0 to show the
        // opposite.
        machineId.set(7);
        Injector injector = Guice.createInjector(new AgentDynamicMonitoringModule(), new AgentDynamicMonitoringMetricsModule(),
                new SimMachineIdsModule(), new TimeModule(), new SchedulerModule(), binder -> {
                    bindAgent(binder);
                    binder.bind(SimAgentConfigService.class).toInstance(controller);
                    binder.bind(SimMachineIdSupplier.class).toInstance(machineId);
                    binder.bind(LightAgentRegistry.class).to(LightSystemAgentRegistry.class);
                    binder.bind(AgentMonitorConfig.class).toInstance(new AgentMonitorConfig());
                    binder.bind(ObjectMapper.class).annotatedWith(AgentConfig.class).toInstance(mapper);
                    binder.bindConstant().annotatedWith(AgentConfigDir.class).to(conf.toString());
                });
        MetricsService metrics = injector.getInstance(MetricsService.class);

        assertTrue(metrics.reportMetric("Custom Metrics|Detail", SUM, 1)); // KPI until the controller answers
        // Running the task once asks the controller for modes and applies its answer before the
        // next reports.
        injector.getInstance(DynamicMonitoringModeTask.class).run();
        // The request carries machine id 7 and a config whose modes are still null, since no
        // answer had arrived yet.
        assertEquals("[7 {_dynamicMonitoringMachineAgentConfig=DynamicMonitoringMachineAgentDto(modes=null)}]",
                requests.toString());
        // Detail belongs to DIAGNOSTIC, which the controller enabled, so this value passes.
        metrics.reportMetric("Custom Metrics|Detail", SUM, 2);
        // Debug belongs only to ADVANCED_DIAGNOSTIC, which was not enabled, so it is filtered out.
        metrics.reportMetric("Custom Metrics|Debug", SUM, 3);
        // Names absent from the category file are not held back by any mode.
        metrics.reportMetric("Hardware Resources|CPU|%Busy", AVERAGE, 4);
        metrics.reportMetric("Other Metrics|Count", SUM, 5);

        // Detail shows 2, not 1 + 2 = 3: the value reported before the mode arrived is not part of
        // this timeslice, and Debug is missing.
        assertEquals("{Custom Metrics|Detail=SUM/COLLECTIVE 2, Hardware Resources|CPU|%Busy=AVERAGE/INDIVIDUAL 4, "
                + "Other Metrics|Count=SUM/COLLECTIVE 5}", timeslice());
        machineId.set(0);
        // With machine id 0 the same metric that passed above is now refused.
        assertFalse(metrics.reportMetric("Other Metrics|Count", SUM, 6));
    }

    /**
     * Shared by both tests: it binds a default bootstrap configuration and the test's aggregators
     * as the reporter factory.
     */
    private void bindAgent(Binder binder) {
        binder.bind(BootstrapConfiguration.class).toInstance(new DefaultBootstrapConfiguration());
        binder.bind(IMetricReporterFactory.class).toInstance(aggregators);
    }

    /**
     * The values aggregated since the last call, as the metric sender takes them each minute.
     */
    private String timeslice() {
        List<AgentRawMetricData> registered = new ArrayList<>();
        aggregators.collateTimeslice(registered, new ArrayList<>());
        Map<String, String> values = new TreeMap<>();
        for (AgentRawMetricData data : registered) {
            AgentRawMetricIdentifier id = data.getIdentifier();
            values.put(id.getName(), id.getTimeRollupType() + "/" + id.getClusterRollupType() + " " + data.getValue().getSum());
        }
        return values.toString();
    }
}
