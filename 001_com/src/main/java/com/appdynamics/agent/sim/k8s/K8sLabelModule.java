package com.appdynamics.agent.sim.k8s;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;

import io.fabric8.kubernetes.client.Config;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;

public class K8sLabelModule extends AbstractModule {

    @Override
    protected void configure() {

        // A singleton, so the connectivity probe in the Fabric8Client constructor runs once per
        // injector.
        bind(K8sClient.class).to(Fabric8Client.class).in(Scopes.SINGLETON);
        bind(K8sHelper.class);

        // A singleton, so all users share one container-to-tags cache.
        bind(K8sContainerTags.class).in(Scopes.SINGLETON);
    }

    // Unscoped, so each provider get() builds a new DefaultKubernetesClient. Its requests are not
    // retried, so the probe in Fabric8Client fails at once, not after ~24 s of backoff, without a cluster.
    @Provides
    KubernetesClient provideKubernetesClient() {
        Config config = Config.autoConfigure(null);
        config.setRequestRetryBackoffLimit(0);
        return new DefaultKubernetesClient(config);
    }

}
