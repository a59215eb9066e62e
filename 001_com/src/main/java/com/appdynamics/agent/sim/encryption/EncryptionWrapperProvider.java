/*
 * Supplies Guice with an optional key-store-based encryption wrapper, built from the bootstrap
 * settings. When encrypted credentials are turned off, it yields an absent Optional. When they are
 * on, it passes the credential store's file name and password to the factory, plus the store
 * format if one is set. Read or security errors become a ProvisionException, so injection fails
 * instead of yielding an empty result.
 */
package com.appdynamics.agent.sim.encryption;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.utils.annotations.Raw;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapperFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
class EncryptionWrapperProvider implements Provider<Optional<KeyStoreBasedEncryptionWrapper>>{

    private final BootstrapConfiguration bootstrapConfiguration;
    private final KeyStoreBasedEncryptionWrapperFactory encryptionWrapperFactory;

    @Inject
    @VisibleForTesting
    EncryptionWrapperProvider(@Raw BootstrapConfiguration bootstrapConfiguration,
                                     KeyStoreBasedEncryptionWrapperFactory encryptionWrapperFactory) {
        this.bootstrapConfiguration = bootstrapConfiguration;
        this.encryptionWrapperFactory = encryptionWrapperFactory;
    }

    /**
     * Builds a new wrapper on each call; any reuse depends on how the binding is scoped.
     */
    @Override
    public Optional<KeyStoreBasedEncryptionWrapper> get() {
        // When the flag is false, an absent Optional tells consumers that no wrapper exists, so
        // they must handle both cases.
        if (bootstrapConfiguration.getUseEncryptedCredentials()) {
            KeyStoreBasedEncryptionWrapper encryptionWrapper;
            try {
                // A null, empty or whitespace-only format takes the two-argument overload and
                // leaves the store format to the factory's default.
                if (StringUtils.isNotBlank(bootstrapConfiguration.getCredentialStoreFormat())) {
                    encryptionWrapper = encryptionWrapperFactory.createWithObfuscatedPassword(bootstrapConfiguration.getCredentialStoreFilename(),
                            bootstrapConfiguration.getObfuscatedCredentialStorePassword(),  bootstrapConfiguration.getCredentialStoreFormat());
                } else {
                    encryptionWrapper = encryptionWrapperFactory.createWithObfuscatedPassword(bootstrapConfiguration.getCredentialStoreFilename(),
                            bootstrapConfiguration.getObfuscatedCredentialStorePassword());
                }

            } catch (GeneralSecurityException | IOException e) {
                // Both checked failures are wrapped in Guice's unchecked ProvisionException, which
                // aborts the injection that asked for this provider.
                log.error("Failed to read secure credential store", e);
                throw new ProvisionException("BootstrapConfiguration failed to load secure properties", e);
            }
            // Reached only when one of the factory calls returned without throwing.
            return Optional.of(encryptionWrapper);
        } else {
            return Optional.absent();
        }
    }
}
