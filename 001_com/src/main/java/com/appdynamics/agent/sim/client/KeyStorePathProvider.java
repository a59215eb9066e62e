/*
 * Resolves the key store path for the SSL client and returns it as an absolute path, or absent. A
 * non-blank configured path is used if the file can be read, and failing that, provisioning stops
 * with an error. With no configured path, cacerts.jks in the agent config directory is used if it
 * exists, and absent is returned otherwise.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.AgentConfigDir;
import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.utils.StringUtil;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;

import java.io.File;

class KeyStorePathProvider implements Provider<Optional<String>> {
    private final BootstrapConfiguration configuration;
    private final String agentConfDir;

    @Inject
    KeyStorePathProvider(final BootstrapConfiguration configuration,
                        final @AgentConfigDir String agentConfDir) {
        this.configuration = configuration;
        this.agentConfDir = agentConfDir;
    }

    @Override
    public Optional<String> get() {
        String path = configuration.getKeyStorePath();
        // A blank configured path counts as unset and falls through to the default file.
        if (!StringUtil.isBlank(path)) {
            File keyStoreFile = new File(path);
            if (!keyStoreFile.isAbsolute()) {
                keyStoreFile = new File(agentConfDir, path);
            }

            if (keyStoreFile.canRead()) {
                // A relative configured path resolves against the agent config directory.
                return Optional.of(keyStoreFile.getAbsolutePath());
            }
            // an explicitly configured key store must be readable
            throw new ProvisionException("Cannot find or read the key store file " + keyStoreFile.getAbsolutePath());
        }

        // fall back to cacerts.jks in the agent config directory
        File defaultKeyStoreFile = new File(agentConfDir, "cacerts.jks");

        // The default file only has to exist, since its readability is not checked. For example,
        // with no configured path and agentConfDir set to conf, the absolute form of
        // conf/cacerts.jks is returned when that file is present.
        if (defaultKeyStoreFile.exists()) {
            return Optional.of(defaultKeyStoreFile.getAbsolutePath());
        }

        return Optional.absent();
    }
}
