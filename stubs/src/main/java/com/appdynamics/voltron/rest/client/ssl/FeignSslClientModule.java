// Stand-in for the maker's REST framework library, which cannot be had: the SSL context and hostname verifier of a REST client.
package com.appdynamics.voltron.rest.client.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Binds the two keys of the constructor. Without full-chain validation every certificate and host
 * name is accepted; with it the trust store is used (else the JRE's), and host names are checked
 * by the JRE. With client authentication the key store's keys are presented. An absent SSL context
 * or verifier means the JRE default.
 */
public abstract class FeignSslClientModule extends PrivateModule {
    private static final TypeLiteral<Optional<String>> OPTIONAL_STRING = new TypeLiteral<Optional<String>>() {};

    private final Key<Optional<HostnameVerifier>> hostnameVerifierKey;
    private final Key<Optional<SSLContext>> sslContextKey;

    public FeignSslClientModule(Key<Optional<HostnameVerifier>> hostnameVerifierKey,
                                Key<Optional<SSLContext>> sslContextKey) {
        this.hostnameVerifierKey = hostnameVerifierKey;
        this.sslContextKey = sslContextKey;
    }

    @Override
    protected void configure() {
        configureFullChainValidationEnabled(bind(Key.get(Boolean.class, Names.named("fullChainValidation"))));
        configureKeyStorePath(bind(Key.get(OPTIONAL_STRING, Names.named("keyStorePath"))));
        configureKeyStorePassword(bind(Key.get(OPTIONAL_STRING, Names.named("keyStorePassword"))));
        configureKeyStorePrivateKeyPassword(bind(Key.get(OPTIONAL_STRING, Names.named("keyStorePrivateKeyPassword"))));
        configureClientAuthenticationEnabled(bind(Key.get(Boolean.class, Names.named("clientAuthentication"))));
        configureSslProtocol(bind(Key.get(String.class, Names.named("sslProtocol"))));
        configureTrustStorePath(bind(Key.get(OPTIONAL_STRING, Names.named("trustStorePath"))));
        configureTrustStorePassword(bind(Key.get(OPTIONAL_STRING, Names.named("trustStorePassword"))));

        bind(sslContextKey).toProvider(SslContextProvider.class);
        bind(hostnameVerifierKey).toProvider(HostnameVerifierProvider.class);
        expose(sslContextKey);
        expose(hostnameVerifierKey);
    }

    protected abstract void configureFullChainValidationEnabled(LinkedBindingBuilder<Boolean> bind);

    protected abstract void configureKeyStorePath(LinkedBindingBuilder<Optional<String>> bind);

    protected abstract void configureKeyStorePassword(LinkedBindingBuilder<Optional<String>> bind);

    protected abstract void configureKeyStorePrivateKeyPassword(LinkedBindingBuilder<Optional<String>> bind);

    protected abstract void configureClientAuthenticationEnabled(LinkedBindingBuilder<Boolean> bind);

    /**
     * The provider may give null: the JRE's default protocol is then used.
     */
    protected abstract void configureSslProtocol(LinkedBindingBuilder<String> bind);

    /**
     * The trust store that validates the server's certificate chain; none by default.
     */
    protected void configureTrustStorePath(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.absent());
    }

    protected void configureTrustStorePassword(LinkedBindingBuilder<Optional<String>> bind) {
        bind.toInstance(Optional.absent());
    }

    private static class HostnameVerifierProvider implements Provider<Optional<HostnameVerifier>> {
        private final boolean fullChainValidation;

        @Inject
        HostnameVerifierProvider(@Named("fullChainValidation") Boolean fullChainValidation) {
            this.fullChainValidation = fullChainValidation;
        }

        @Override
        public Optional<HostnameVerifier> get() {
            if (fullChainValidation) {
                return Optional.absent();
            }
            return Optional.of((hostname, session) -> true);
        }
    }

    private static class SslContextProvider implements Provider<Optional<SSLContext>> {
        private final boolean fullChainValidation;
        private final boolean clientAuthentication;
        private final Optional<String> keyStorePath;
        private final Optional<String> keyStorePassword;
        private final Optional<String> keyStorePrivateKeyPassword;
        private final Optional<String> trustStorePath;
        private final Optional<String> trustStorePassword;
        private final String protocol;

        @Inject
        SslContextProvider(@Named("fullChainValidation") Boolean fullChainValidation,
                           @Named("clientAuthentication") Boolean clientAuthentication,
                           @Named("keyStorePath") Optional<String> keyStorePath,
                           @Named("keyStorePassword") Optional<String> keyStorePassword,
                           @Named("keyStorePrivateKeyPassword") Optional<String> keyStorePrivateKeyPassword,
                           @Named("trustStorePath") Optional<String> trustStorePath,
                           @Named("trustStorePassword") Optional<String> trustStorePassword,
                           @Nullable @Named("sslProtocol") String protocol) {
            this.fullChainValidation = fullChainValidation;
            this.clientAuthentication = clientAuthentication;
            this.keyStorePath = keyStorePath;
            this.keyStorePassword = keyStorePassword;
            this.keyStorePrivateKeyPassword = keyStorePrivateKeyPassword;
            this.trustStorePath = trustStorePath;
            this.trustStorePassword = trustStorePassword;
            this.protocol = protocol;
        }

        @Override
        public Optional<SSLContext> get() {
            boolean presentKeys = clientAuthentication && keyStorePath.isPresent();
            if (fullChainValidation && !presentKeys && !trustStorePath.isPresent() && protocol == null) {
                return Optional.absent();
            }
            try {
                KeyManager[] keyManagers = null;
                if (presentKeys) {
                    KeyStore keyStore = load(keyStorePath.get(), keyStorePassword);
                    KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    factory.init(keyStore, toChars(keyStorePrivateKeyPassword.or(keyStorePassword)));
                    keyManagers = factory.getKeyManagers();
                }

                TrustManager[] trustManagers = null;
                if (!fullChainValidation) {
                    trustManagers = new TrustManager[] {new TrustAllManager()};
                } else if (trustStorePath.isPresent()) {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init(load(trustStorePath.get(), trustStorePassword));
                    trustManagers = factory.getTrustManagers();
                }

                SSLContext context = SSLContext.getInstance(protocol == null ? "TLS" : protocol);
                context.init(keyManagers, trustManagers, null);
                return Optional.of(context);
            } catch (GeneralSecurityException | IOException e) {
                throw new ProvisionException("Could not set up SSL: " + e.getMessage(), e);
            }
        }

        private static KeyStore load(String path, Optional<String> password) throws GeneralSecurityException, IOException {
            return KeyStore.getInstance(new File(path), toChars(password));
        }

        private static char[] toChars(Optional<String> password) {
            return password.isPresent() ? password.get().toCharArray() : null;
        }
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Guice accepts null from a provider only for an injection point marked with an annotation of
     * this simple name.
     */
    @Target({ElementType.PARAMETER})
    @Retention(RetentionPolicy.RUNTIME)
    private @interface Nullable {
    }
}
