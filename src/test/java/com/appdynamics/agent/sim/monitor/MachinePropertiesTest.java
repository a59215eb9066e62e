/*
 * Checks how monitor output lines set machine properties, how those values and the metadata cache
 * run out with time, and how process lines reach the processes service. A Guice injector joins the
 * properties, metadata, monitor and scheduler modules with a fake ticker, a temporary agent home,
 * fixed host name and id, and a processes service that records its calls. Each monitor output
 * handler gets the same lines, then the test reads the merged properties and metadata. It moves
 * the ticker forward and reads again to see what has expired.
 */
package com.appdynamics.agent.sim.monitor;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentHomeDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.agent.sim.configuration.bootstrap.DefaultBootstrapConfiguration;
import com.appdynamics.agent.sim.metadata.MachineMetadata;
import com.appdynamics.agent.sim.metadata.MachineMetadataCache;
import com.appdynamics.agent.sim.metadata.MachineMetadataModule;
import com.appdynamics.agent.sim.monitor.annotations.MonitorOutputHandlers;
import com.appdynamics.agent.sim.properties.MachinePropertiesModule;
import com.appdynamics.agent.sim.scheduling.SchedulerModule;
import com.appdynamics.agent.sim.time.DefaultTicker;
import com.appdynamics.sim.agent.extensions.api.HostId;
import com.appdynamics.sim.agent.extensions.api.Hostname;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.appdynamics.sim.processes.agent.rest.SimProcessesAgentService;
import com.appdynamics.voltron.serialization.SimDtoSerializationModule;
import com.fenvetra.ee.agent.systemagent.components.monitormanager.managed.IMonitorOutputHandler;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MachinePropertiesTest {
    /**
     * The JSON object is left open on purpose: each use below appends its last fields and the
     * closing brace.
     */
    private static final String PROCESS = "{\"classId\": \"java\", \"name\": \"java\", \"processClass\": \"java\", "
            + "\"commandLine\": \"java -jar shop.jar\", \"effectiveUser\": \"shop\", \"properties\": {}";

    @TempDir
    Path home;

    @Test
    void monitorLinesSetPropertiesOverTheInitialOnesUntilTheyExpireAndSendProcesses() {
        // The fake ticker reads this counter, so time moves only when the test moves it.
        AtomicLong nanos = new AtomicLong();
        List<String> processReports = new ArrayList<>();
        Injector injector = Guice.createInjector(new MachinePropertiesModule(), new MachineMetadataModule(), new MonitorModule(),
                new SchedulerModule(), new SimDtoSerializationModule(), binder -> {
                    binder.bind(Ticker.class).annotatedWith(DefaultTicker.class).toInstance(new Ticker() {
                        public long read() {
                            return nanos.get();
                        }
                    });
                    binder.bind(BootstrapConfiguration.class).toInstance(new DefaultBootstrapConfiguration());
                    binder.bindConstant().annotatedWith(AgentHomeDir.class).to(home.toString());
                    binder.bindConstant().annotatedWith(Hostname.class).to("host-1");
                    binder.bindConstant().annotatedWith(HostId.class).to("host-id-1");
                    // Records the host id, the first process's command line and how many processes
                    // were sent, so one string shows what survived.
                    binder.bind(SimProcessesAgentService.class).toInstance((hostId, processes) ->
                            processReports.add(hostId + " " + processes.get(0).getCommandLine() + " x" + processes.size()));
                });

        // Every handler bound under MonitorOutputHandlers gets each line; each handler picks out
        // the forms it understands.
        for (IMonitorOutputHandler handler : injector.getInstance(
                Key.get(new TypeLiteral<Set<IMonitorOutputHandler>>() {}, MonitorOutputHandlers.class))) {
            handler.parseAndReportLine("property=Rack,value=B12");
            // A capitalized key is still taken as a property line, as the Hostname assertion below
            // shows.
            handler.parseAndReportLine("Property=Hostname,value=renamed");
            // A monitor line cannot replace the install directory: it stays the agent home, as
            // asserted below.
            handler.parseAndReportLine("property=AppDynamics|Agent|Install Directory,value=/elsewhere");
            // Two processes: the first has a state and the second has none.
            handler.parseAndReportLine("processes=[" + PROCESS + ", \"state\": \"running\"}, " + PROCESS + "}]");
        }
        // Put straight into the metadata cache so its expiry can be checked along with the
        // properties.
        injector.getInstance(Key.get(new TypeLiteral<Cache<String, Object>>() {}, MachineMetadataCache.class)).put("rack", "B12");
        MachineProperties properties = injector.getInstance(MachineProperties.class);
        MachineMetadata metadata = injector.getInstance(MachineMetadata.class);

        Map<String, String> sent = properties.toMap();
        assertEquals("B12", sent.get("Rack"));
        assertEquals("renamed", sent.get("Hostname"));
        assertEquals(home.toString(), sent.get("AppDynamics|Agent|Install Directory"));
        // vCPU and the physical core count are filled in by the agent, so only a positive whole
        // number is checked.
        assertTrue(sent.get("vCPU").matches("[1-9][0-9]*"), sent.toString());
        assertTrue(sent.get("Processor|Physical Core Count").matches("[1-9][0-9]*"), sent.toString());
        // Only the first process reaches the service, as one process with its command line.
        assertEquals(List.of("host-id-1 java -jar shop.jar x1"), processReports); // the one without state is dropped
        assertEquals(Map.of("rack", "B12"), metadata.toMap());

        // Moving the ticker 181 seconds forward makes the monitor-set values and the cached
        // metadata expire.
        nanos.addAndGet(TimeUnit.SECONDS.toNanos(181));
        sent = properties.toMap();
        // Once expired, Rack is gone and Hostname falls back to the bound host name.
        assertNull(sent.get("Rack"));
        assertEquals("host-1", sent.get("Hostname"));
        assertEquals(Map.of(), metadata.toMap());
    }
}
