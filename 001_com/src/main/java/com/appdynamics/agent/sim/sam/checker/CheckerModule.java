/*
 * Wires the synthetic-check components into Guice: assisted factories for checker tasks and
 * checkers, plain bindings for two other factories, and one singleton HTTP client qualified with
 * @SamExtension. The client is assembled step by step through package-visible hooks, so tests can
 * replace the builder, the reuse strategy or the SSL setup. Any key or trust-store failure while
 * building the SSL part falls back to a default client.
 */
package com.appdynamics.agent.sim.sam.checker;

import com.appdynamics.agent.sim.sam.SamExtension;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

@Slf4j
public class CheckerModule extends AbstractModule {

  @Override
  protected void configure() {
    // Assisted factories let callers supply the per-target config, while Guice injects the rest of
    // each object's constructor arguments.
    install(new FactoryModuleBuilder().build(HttpTargetCheckerTask.Factory.class));
    install(new FactoryModuleBuilder().build(HttpTargetChecker.Factory.class));
    bind(SamEventDataFactory.class);
    bind(EvictingQueueFactory.class);
  }

  @Provides
  @Singleton
  @SamExtension
  @VisibleForTesting
  CloseableHttpClient provideHttpClient() {
    // If the SSL step throws, this builder and the reuse strategy already set on it are discarded,
    // and the default client below is returned instead.
    try {
      final HttpClientBuilder httpClientBuilder = getHttpClientBuilder();
      setConnectionReuse(httpClientBuilder);
      setSSLConnectionSocketFactory(httpClientBuilder);
      return httpClientBuilder.build();
    } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
      log.warn("Failed to load SSL. Using default client that doesn't support SSL.", e);
    }

    return HttpClients.createDefault();
  }

  @VisibleForTesting
  HttpClientBuilder getHttpClientBuilder() {
    return HttpClients.custom();
  }

  @VisibleForTesting
  void setConnectionReuse(HttpClientBuilder httpClientBuilder) {
    // Each connection is closed after its response instead of being kept alive in a pool, so every
    // check opens a fresh connection.
    httpClientBuilder.setConnectionReuseStrategy(getConnectionReuseStrategy());
  }

  @VisibleForTesting
  void setSSLConnectionSocketFactory(HttpClientBuilder httpClientBuilder) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
    final SSLContextBuilder builder = new SSLContextBuilder();
    builder.loadTrustMaterial(null);
    final SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build());
    httpClientBuilder.setSSLSocketFactory(sslsf);
  }

  @VisibleForTesting
  NoConnectionReuseStrategy getConnectionReuseStrategy() {
    return new NoConnectionReuseStrategy();
  }

}
