/*
 * Builds the optional HTTP proxy settings for controller calls from BootstrapConfiguration. A
 * missing host disables the proxy, but a host given without a port is a hard error. Authentication
 * is added only when both a username and a password file are set. The password is read from the
 * first line of that file and decrypted when a key-store encryption wrapper is available.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.rest.client.ProxyConfig;
import com.appdynamics.voltron.utils.StringUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.exception.CryptoOperationFailureException;

import java.io.File;
import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class ControllerProxyProvider implements Provider<Optional<ProxyConfig>> {
    private final BootstrapConfiguration bootstrapConfiguration;
    private final Optional<KeyStoreBasedEncryptionWrapper> encryptionWrapperOptional;

    @Inject
    public ControllerProxyProvider(BootstrapConfiguration bootstrapConfiguration,
                             Optional<KeyStoreBasedEncryptionWrapper> encryptionWrapperOptional) {
        this.bootstrapConfiguration = bootstrapConfiguration;
        this.encryptionWrapperOptional = encryptionWrapperOptional;
    }

    @Override
    public Optional<ProxyConfig> get() {
        String host = bootstrapConfiguration.getProxyHost();
        // A null host is the switch that disables the proxy, and in that case the port and
        // credentials are never read.
        if (host == null) {
            return Optional.absent();
        }

        Integer port = bootstrapConfiguration.getProxyPort();
        // Failing here, instead of returning absent, prevents the client from quietly connecting
        // directly when a proxy was requested.
        if (port == null) {
            throw new IllegalStateException("Proxy support is enabled but the port is missing.");
        }

        Optional<ProxyConfig.Auth> auth = getAuth();

        return Optional.of(new ProxyConfig(host, port, auth));
    }

    @VisibleForTesting
    Optional<ProxyConfig.Auth> getAuth() {
        String userName = bootstrapConfiguration.getProxyUsername();
        String passwordFile = bootstrapConfiguration.getProxyPasswordFile();
        // If either the username or the password file is blank, the proxy is still used, just
        // without credentials.
        if (!StringUtil.isBlank(userName) && !StringUtil.isBlank(passwordFile)) {
            // we have enough information, provide auth
            File proxyPasswordFile = new File(passwordFile);
            String proxyPassword;
            try {
                //storing the password to the file is encrypted
                proxyPassword = FileUtil.readFirstLine(proxyPasswordFile);
            } catch (IOException ioe) {
                // The underlying IOException is not attached, so only the path appears in the
                // resulting error.
                throw new ProvisionException("Unable to read proxy file from path: " + passwordFile);
            }
            if (proxyPassword != null) {
                // Without a wrapper, the first line of the file is used as the password exactly as
                // written.
                if (encryptionWrapperOptional.isPresent()) {
                    try {
                        proxyPassword = encryptionWrapperOptional.get().decryptCipherTextString(proxyPassword);
                    } catch (CryptoOperationFailureException e) {
                        throw new ProvisionException("Failed to decrypt the proxy password.", e);
                    }
                }
            } else {
                // A null first line, as from an empty file, drops authentication, but get() still
                // returns the proxy host and port.
                log.warn("Unable to configure proxy, proxy password authentication is missing.");
                return Optional.absent();
            }

            boolean usePreemptive = bootstrapConfiguration.getProxyUsePreemptiveAuth();

            return Optional.of(new ProxyConfig.Auth(userName, proxyPassword, usePreemptive));
        }
        // not enough info present
        return Optional.absent();
    }
}
