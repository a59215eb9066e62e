/*
 * Binds a Feign Client, under a key the caller supplies, to a singleton provider that builds the
 * controller client's HTTP transport. The transport is built from three injected optionals: the
 * SSL context, the host name verifier and the proxy settings. The provider picks one of four
 * transports: a plain one when there is no proxy, a proxied one without credentials, a proxied one
 * that sends credentials preemptively, or a subclass that opens each connection through the proxy
 * and answers only the proxy's authentication challenges. Because the binding is a singleton, this
 * choice is made once per injector, on first use.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.voltron.rest.client.ProxyConfig;
import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scopes;

import feign.Client;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Binds the HTTP transport of the controller client: the JDK's connections, with the client's SSL
 * context and host name verifier, through the proxy when one is configured.
 */
class ControllerClientImplModule extends AbstractModule {
    /**
     * Taking the key from the caller lets the installing module bind the transport under whatever
     * type or annotation it needs.
     */
    private final Key<Client> keyForClient;

    ControllerClientImplModule(Key<Client> keyForClient) {
        this.keyForClient = keyForClient;
    }

    @Override
    protected void configure() {
        // In singleton scope, get runs at most once per injector, and every injection of this key
        // shares the resulting Client.
        bind(keyForClient).toProvider(ControllerClientProvider.class).in(Scopes.SINGLETON);
    }

    private static class ControllerClientProvider implements Provider<Client> {
        private final Optional<SSLContext> sslContext;
        private final Optional<HostnameVerifier> hostnameVerifier;
        private final Optional<ProxyConfig> proxyConfig;

        @Inject
        ControllerClientProvider(Optional<SSLContext> sslContext, Optional<HostnameVerifier> hostnameVerifier,
                                 Optional<ProxyConfig> proxyConfig) {
            this.sslContext = sslContext;
            this.hostnameVerifier = hostnameVerifier;
            this.proxyConfig = proxyConfig;
        }

        @Override
        public Client get() {
            // Null factory or verifier leaves the JDK's defaults in place.
            SSLSocketFactory socketFactory = sslContext.isPresent() ? sslContext.get().getSocketFactory() : null;
            HostnameVerifier verifier = hostnameVerifier.orNull();
            // The checks run in a fixed order: no proxy, then a proxy without auth, then
            // preemptive auth, then challenge-based auth. For example, a proxy with auth and
            // usePreemptive false reaches the last return.
            if (!proxyConfig.isPresent()) {
                return new Client.Default(socketFactory, verifier);
            }
            ProxyConfig proxy = proxyConfig.get();
            // InetSocketAddress with a host name tries to resolve it here, when the client is
            // built, not on each request.
            Proxy httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort()));
            if (!proxy.getAuth().isPresent()) {
                return new Client.Proxied(socketFactory, verifier, httpProxy);
            }
            ProxyConfig.Auth auth = proxy.getAuth().get();
            if (auth.isUsePreemptive()) {
                // Sends the credentials with every request.
                return new Client.Proxied(socketFactory, verifier, httpProxy, auth.getUsername(), auth.getPassword());
            }
            // Without preemptive sending, credentials leave only after the proxy answers with an
            // authentication challenge.
            return new ChallengedProxyClient(socketFactory, verifier, httpProxy, auth);
        }
    }

    /**
     * Goes through the proxy and answers its authentication challenges only.
     */
    private static class ChallengedProxyClient extends Client.Default {
        private final Proxy proxy;
        /**
         * Created once per client and set on each connection, so the JVM-wide default
         * Authenticator is not replaced.
         */
        private final Authenticator authenticator;

        ChallengedProxyClient(SSLSocketFactory socketFactory, HostnameVerifier verifier, Proxy proxy, final ProxyConfig.Auth auth) {
            super(socketFactory, verifier);
            this.proxy = proxy;
            this.authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // Returning null for challenges from the target server means the proxy
                    // credentials are offered to the proxy alone.
                    if (getRequestorType() != RequestorType.PROXY) {
                        return null;
                    }
                    // A fresh char array is built from the password on each challenge.
                    return new PasswordAuthentication(auth.getUsername(), auth.getPassword().toCharArray());
                }
            };
        }

        @Override
        public HttpURLConnection getConnection(URL url) throws IOException {
            // Every request opens its connection through the configured proxy.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
            // This has to happen before the connection connects, because HttpURLConnection throws
            // IllegalStateException once it is connected.
            connection.setAuthenticator(authenticator);
            return connection;
        }
    }
}
