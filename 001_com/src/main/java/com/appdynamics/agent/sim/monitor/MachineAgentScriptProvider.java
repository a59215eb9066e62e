/*
 * Loads a classpath resource, decrypts it and hands the script text to Guice as an Optional. When
 * the resource is missing, or decryption throws an IOException, get logs a warning and returns
 * absent instead of failing.
 */
package com.appdynamics.agent.sim.monitor;

import com.appdynamics.agent.sim.encryption.DecryptionService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.exception.ExceptionUtils;

@Slf4j
public class MachineAgentScriptProvider implements Provider<Optional<String>> {

    /**
     * The leading slash makes getResourceAsStream search from the classpath root rather than from
     * this class's package.
     */
    private static final String SCRIPT_NAME = "/start-stat-run.sh.enc";

    private final DecryptionService decryptor;

    @Inject
    MachineAgentScriptProvider(@NonNull DecryptionService decryptor) {
        this.decryptor = decryptor;
    }

    @Override
    public Optional<String> get() {
        Optional<String> scriptContent = Optional.absent();
        // Try-with-resources closes the stream after decryption and skips the close when the
        // stream is null.
        try (InputStream scriptTemplateStream =
                     getInputStreamFromFilePath(SCRIPT_NAME)) {
            if (scriptTemplateStream == null) {
                log.warn("Failed to load resource {}", SCRIPT_NAME);
            } else {
                scriptContent = this.decryptor.decryptInputStream(scriptTemplateStream);
            }
        } catch (IOException e) {
            log.warn("Failed to read machine agent script:\n{}", ExceptionUtils.getStackTrace(e));
        }

        return scriptContent;
    }

    /**
     * Package-visible so tests can override it and supply their own stream.
     */
    @VisibleForTesting
    InputStream getInputStreamFromFilePath(String scriptName) {
        return this.getClass().getResourceAsStream(scriptName);
    }
}
