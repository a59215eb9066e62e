/*
 * Drives BootstrapConfigurationProvider with a real bean validator, an Overrider and the XML
 * mapper over controller-info files written to a temporary directory. One case checks precedence:
 * the local file beats the global file, a system property beats both, and values found only in the
 * global file are still used. The other case checks that a missing file and a file that breaks
 * constraints both surface as ProvisionException carrying the underlying cause.
 */
package com.appdynamics.agent.sim.configuration.bootstrap;

import com.appdynamics.voltron.utils.overrides.Overrider;
import com.google.inject.ProvisionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.validation.ConstraintViolationException;
import javax.validation.Validation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BootstrapConfigurationProviderTest {
    @TempDir
    Path dir;

    @Test
    void fileValuesWinOverGlobalOnesAndSystemPropertiesOverBoth() throws IOException {
        // Set before the provider runs and cleared in finally, so the override does not leak into
        // other tests.
        System.setProperty("appdynamics.controller.port", "9191");
        try {
            BootstrapConfiguration config = provider(
                    file("local.xml", "<controller-host>local</controller-host><controller-port>8090</controller-port>"),
                    file("global.xml", "<controller-host>global</controller-host><machine-path>Rack|host-7</machine-path>"
                            + "<tier-name>web</tier-name>")).get();
            assertEquals("local", config.getControllerHost());
            // 9191 from the system property replaces the local file's 8090.
            assertEquals(9191, config.getControllerPort());
            // The machine name is the last segment of the global machine-path, so Rack|host-7
            // gives host-7.
            assertEquals("host-7", config.getMachineName());
            assertEquals("web", config.getTierName());
        } finally {
            System.clearProperty("appdynamics.controller.port");
        }
    }

    @Test
    void aMissingOrInvalidFileFailsWithItsCause() throws IOException {
        // Both cases use an empty global path, so the causes checked come from the local file.
        ProvisionException missing = assertThrows(ProvisionException.class,
                () -> provider(dir.resolve("none.xml").toString(), "").get());
        assertInstanceOf(FileNotFoundException.class, missing.getCause());

        ProvisionException invalid = assertThrows(ProvisionException.class,
                () -> provider(file("bad.xml", "<controller-port>0</controller-port>"), "").get());
        // Both violations appear in one message, so validation reports every failing constraint
        // together: the absent host and port 0, which is below the minimum of 1.
        String message = assertInstanceOf(ConstraintViolationException.class, invalid.getCause()).getMessage();
        assertTrue(message.contains("The controller host must be specified"), message);
        assertTrue(message.contains("The controller port must be >= 1"), message);
    }

    private static BootstrapConfigurationProvider provider(String file, String globalFile) {
        return new BootstrapConfigurationProvider(Validation.buildDefaultValidatorFactory().getValidator(), new Overrider(),
                new XmlMapperProvider().get(), file, globalFile);
    }

    private String file(String name, String elements) throws IOException {
        // Every file gets an account-access-key, so only the elements under test can fail
        // validation.
        return Files.writeString(dir.resolve(name), "<controller-info>" + elements
                + "<account-access-key>key</account-access-key></controller-info>").toString();
    }
}
