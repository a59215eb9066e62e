/*
 * Supplies the trust store path for controller TLS connections. A configured path is resolved
 * against the agent config directory when it is relative, and it must be readable. When no path is
 * set, the code falls back to a cacerts.jks file in that directory. If neither is present, it
 * returns absent.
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
import java.nio.file.Paths;

class TrustStorePathProvider implements Provider<Optional<String>> {
    private final BootstrapConfiguration configuration;
    private final String agentConfDir;

    @Inject
    TrustStorePathProvider(
            BootstrapConfiguration configuration,
            @AgentConfigDir String agentConfDir) {
        this.configuration = configuration;
        this.agentConfDir = agentConfDir;
    }

    @Override
    public Optional<String> get() {
        String path = configuration.getTrustStorePath();
        if (!StringUtil.isBlank(path)) {
            // A custom keystore has been defined
            if (!Paths.get(path).isAbsolute()) {
                // Resolve the path relative to the agent config directory
                path = agentConfDir + File.separator + path;
            }
            File keyStoreFile = new File(path);
            // An explicitly configured path that cannot be read fails provisioning instead of
            // falling back to the default file.
            if (keyStoreFile.canRead()) {
                return Optional.of(path);
            }
            throw new ProvisionException("Cannot find or read the key store file " + keyStoreFile.getAbsolutePath());
        }
        // By default an optional keystore named cacerts.jks is picked up from the conf directory if it exists
        File defaultKeyStoreFile = new File(agentConfDir, "cacerts.jks");
        // This default path is only checked for existence, not for readability, unlike the
        // configured path above.
        if (defaultKeyStoreFile.exists()) {
            return Optional.of(defaultKeyStoreFile.getAbsolutePath());
        }
        return Optional.absent();
    }
}
