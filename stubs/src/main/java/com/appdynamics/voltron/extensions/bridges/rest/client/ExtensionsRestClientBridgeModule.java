// Stand-in for the maker's extensions framework library, which cannot be had: hands the agent's named REST clients to extensions.
package com.appdynamics.voltron.extensions.bridges.rest.client;

import com.appdynamics.voltron.extensions.ExtensionBindingsProvider;
import com.appdynamics.voltron.extensions.ExtensionFrameworkBindingUtils;
import com.appdynamics.voltron.rest.client.FeignClientBindingUtils;
import com.google.common.collect.ImmutableSet;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import feign.Feign;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Binds the Feign builder and base URL of each named client into every extension, so an extension
 * serves its own REST interfaces with a FeignClientServicesModule of the same client name.
 */
public class ExtensionsRestClientBridgeModule extends AbstractModule {
    private final Set<String> clientNames;

    public ExtensionsRestClientBridgeModule(Set<String> clientNames) {
        this.clientNames = ImmutableSet.copyOf(clientNames);
    }

    @Override
    protected void configure() {
        ExtensionFrameworkBindingUtils.bindExtensionBindingsProvider(binder())
                .toInstance(new RestClientBindingsProvider(clientNames));
    }

    private static class RestClientBindingsProvider implements ExtensionBindingsProvider {
        private final Set<String> clientNames;
        private final Map<String, Provider<Feign.Builder>> builders = new HashMap<>();
        private final Map<String, Provider<String>> baseUrls = new HashMap<>();

        RestClientBindingsProvider(Set<String> clientNames) {
            this.clientNames = clientNames;
        }

        @Inject
        void initialize(Injector injector) {
            for (String clientName : clientNames) {
                builders.put(clientName, injector.getProvider(FeignClientBindingUtils.builderKey(clientName)));
                baseUrls.put(clientName, injector.getProvider(FeignClientBindingUtils.baseUrlKey(clientName)));
            }
        }

        @Override
        public void configure(String extensionId, Binder extensionBinder) {
            for (String clientName : clientNames) {
                extensionBinder.bind(FeignClientBindingUtils.builderKey(clientName)).toProvider(builders.get(clientName));
                extensionBinder.bind(FeignClientBindingUtils.baseUrlKey(clientName)).toProvider(baseUrls.get(clientName));
            }
        }
    }
}
