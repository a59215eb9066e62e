// Stand-in for the maker's REST framework library, which cannot be had: binds REST service interfaces to Feign targets of a named client.
package com.appdynamics.voltron.rest.client;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Scopes;

import feign.Feign;

public abstract class FeignClientServicesModule extends AbstractModule {
    private final String clientName;

    public FeignClientServicesModule(String clientName) {
        this.clientName = clientName;
    }

    @Override
    protected void configure() {
        configureServices();
    }

    protected abstract void configureServices();

    protected <T> ServiceBinding<T> serve(Class<T> serviceType) {
        return new ServiceBinding<>(serviceType);
    }

    public class ServiceBinding<T> {
        private final Class<T> serviceType;

        private ServiceBinding(Class<T> serviceType) {
            this.serviceType = serviceType;
        }

        /**
         * Serves the interface at the client's base URL followed by the path.
         */
        public void fromPath(String path) {
            bind(serviceType)
                    .toProvider(new ServiceProvider<>(clientName, serviceType, path))
                    .in(Scopes.SINGLETON);
        }
    }

    private static class ServiceProvider<T> implements Provider<T> {
        private final String clientName;
        private final Class<T> serviceType;
        private final String path;
        private Provider<Feign.Builder> builderProvider;
        private Provider<String> baseUrlProvider;

        ServiceProvider(String clientName, Class<T> serviceType, String path) {
            this.clientName = clientName;
            this.serviceType = serviceType;
            this.path = path;
        }

        @Inject
        void initialize(Injector injector) {
            builderProvider = injector.getProvider(FeignClientBindingUtils.builderKey(clientName));
            baseUrlProvider = injector.getProvider(FeignClientBindingUtils.baseUrlKey(clientName));
        }

        @Override
        public T get() {
            return builderProvider.get().target(serviceType, baseUrlProvider.get() + path);
        }
    }
}
