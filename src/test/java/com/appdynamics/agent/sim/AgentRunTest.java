package com.appdynamics.agent.sim;

import com.appdynamics.agent.sim.bootstrap.Bootstrap;
import com.appdynamics.agent.sim.main.MachineAgentEnabledFeatures;
import com.appdynamics.voltron.FrameworkBootstrap;
import com.google.inject.Injector;
import com.google.inject.Provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.controller.ControllerStandIn;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The agent as its users run it: started from a home folder, against the controller stand-in.
 */
class AgentRunTest {

    @Test
    void aBadControllerInfoPrintsTheCauseAndWritesStartupLog(@TempDir Path dir) throws Exception {
        // Only the host element is empty; the port is a valid value, so the host is the single
        // failing constraint.
        Path home = home(dir, "<controller-host></controller-host><controller-port>8090</controller-port>");
        // Uses the test's own java binary and classpath, with the install dir as a system
        // property. The working directory is the temp dir so startup.log lands there, and stderr
        // is merged so one stream holds all console output.
        Process agent = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dsingularity.install.dir=" + home, Bootstrap.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Reading to end of stream blocks until the child closes its output, so waitFor then only
        // confirms that the process ended within 60 seconds.
        String console = new String(agent.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(agent.waitFor(60, TimeUnit.SECONDS));
        assertNotEquals(0, agent.exitValue());
        assertTrue(console.contains("The controller host must be specified in the 'controller-host' element."), console);
        assertTrue(console.contains("Please see startup.log in the current working directory"), console);
        // startup.log is looked up in the child's working directory, the same place the console
        // message points to.
        assertTrue(Files.readString(dir.resolve("startup.log")).contains("ConstraintViolationException"));
    }

    @Test
    void registersWithTheStandInAndRunsTheGrantedFeatures(@TempDir Path dir) throws Exception {
        // Settings for machine 3 with account key key-3 that grant the basic, sim and dmm
        // features.
        Path settings = Files.writeString(dir.resolve("settings.json"),
                "{\"machineId\": 3, \"accountKey\": \"key-3\", \"features\": [\"basic\", \"sim\", \"dmm\"]}");
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        ControllerStandIn controller = new ControllerStandIn(settings, 0, new PrintStream(received, true, StandardCharsets.UTF_8));
        // Short registration and configuration-update intervals keep the expected calls within
        // await's one-minute limit.
        Path home = home(dir, "<controller-host>localhost</controller-host><controller-port>" + controller.getPort()
                + "</controller-port><unique-host-id>host-3</unique-host-id><machine-path>Rack 1|Row 2|web-3</machine-path>"
                + "<sim-enabled>true</sim-enabled><agent-registration-interval>1</agent-registration-interval>"
                + "<sam-config-update-interval-millis>500</sam-config-update-interval-millis>");
        // The in-process run needs the same install-dir property the child JVM got on its command
        // line; finally clears it so later tests don't inherit it.
        System.setProperty("singularity.install.dir", home.toString());
        Main main = new Main();
        FrameworkBootstrap bootstrap = main.buildBootstrap();
        main.getApplicationModules().forEach(bootstrap::add);
        AtomicReference<Provider<Injector>> injector = new AtomicReference<>();
        // An extra module captures the Injector provider so that bindings can be looked up after
        // start; the provider is only resolved once the injector exists.
        bootstrap.add(binder -> injector.set(binder.getProvider(Injector.class)));
        FrameworkBootstrap.Context context = bootstrap.start();
        try {
            // split with limit -1 keeps trailing empty pieces, so more than two pieces means the
            // prefix occurred at least twice: two registrations give three pieces.
            String register = "register host=host-3 name=web-3 hierarchy=[\"Rack 1\",\"Row 2\"] properties={";
            // registered twice with its metadata; basic started the older core (configuration poll, clock), dmm and
            // sim their tasks
            await(() -> received.toString().split(Pattern.quote(register), -1).length > 2
                    && received.toString().contains("metadata machine=3 {")
                    && received.toString().contains("configuration machine=3") && received.toString().contains("time machine=3")
                    && received.toString().contains("agentconfig machine=3") && received.toString().contains("sam-targets host=host-3"));
            // The same features instance is polled after the settings change, so the change must
            // update it in place.
            MachineAgentEnabledFeatures features = injector.get().get().getInstance(MachineAgentEnabledFeatures.class);
            assertTrue(features.hasFeature("dmm"));

            // a change of features restarts the second stage; with "dmm" alone it starts no module
            Files.writeString(settings, "{\"machineId\": 3, \"accountKey\": \"key-3\", \"features\": [\"dmm\"]}");
            await(() -> !features.hasFeature("basic") && features.hasFeature("dmm"));
        } finally {
            context.stop();
            controller.stop();
            System.clearProperty("singularity.install.dir");
        }
        // Checked after shutdown over the full record, so an unrecognised or failed call at any
        // point in the run, shutdown included, fails the test.
        assertTrue(!received.toString().contains("unknown ") && !received.toString().contains("error "), received.toString());
    }

    private static Path home(Path dir, String controllerInfo) throws IOException {
        Path logging = Files.createDirectories(dir.resolve("home/conf/logging"));
        // The source path is relative, so it resolves against the test's working directory and
        // must exist there.
        Files.copy(Paths.get("001_com/src/main/home/conf/logging/log4j.xml"), logging.resolve("log4j.xml"));
        // Written as home/conf/controller-info.xml beside the logging folder, with an account key
        // appended to whatever elements the caller passes.
        Files.writeString(logging.resolveSibling("controller-info.xml"), "<controller-info>" + controllerInfo
                + "<account-access-key>key</account-access-key></controller-info>");
        // Two levels above conf/logging, that is dir/home, the folder given as the install dir.
        return logging.getParent().getParent();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 60-second deadline checked every 200 ms; a condition still false after it fails with
        // "timed out".
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(200);
        }
    }
}
