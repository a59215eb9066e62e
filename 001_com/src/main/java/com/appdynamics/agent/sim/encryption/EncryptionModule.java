package com.appdynamics.agent.sim.encryption;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapperFactory;

/**
 * Binds the credential store wrapper and the resource decryption service.
 */
public class EncryptionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(new TypeLiteral<Optional<KeyStoreBasedEncryptionWrapper>>() {})
                .toProvider(EncryptionWrapperProvider.class).in(Scopes.SINGLETON);
        bind(KeyStoreBasedEncryptionWrapperFactory.class);

        bind(DecryptionService.class).to(MessageDigestDecryptionService.class);
        // The key and IV of the encrypted resources are not part of this program, and neither are
        // those resources, so both are bound empty.
        bindConstant().annotatedWith(DecryptMessageDigestAlgo.class).to("AES");
        bindConstant().annotatedWith(DecryptKeyString.class).to("");
        bindConstant().annotatedWith(DecryptIvString.class).to("");
    }
}
