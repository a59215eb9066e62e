// Stand-in for the maker's REST framework library, which cannot be had: the keys under which a named REST client is bound.
package com.appdynamics.voltron.rest.client;

import com.google.inject.Binder;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import feign.Feign;
import feign.RequestInterceptor;

import java.util.Set;

public final class FeignClientBindingUtils {
    private static final String PREFIX = "voltron.rest.client.";

    private FeignClientBindingUtils() {
    }

    /**
     * The configured Feign builder of the client; every get returns a fresh builder.
     */
    public static Key<Feign.Builder> builderKey(String clientName) {
        return Key.get(Feign.Builder.class, Names.named(PREFIX + clientName));
    }

    /**
     * The base URL the client's service paths are appended to.
     */
    public static Key<String> baseUrlKey(String clientName) {
        return Key.get(String.class, Names.named(PREFIX + clientName));
    }

    /**
     * Adds a request interceptor to every request of the named client.
     */
    public static LinkedBindingBuilder<RequestInterceptor> bindRequestInterceptor(Binder binder, String clientName) {
        return requestInterceptors(binder, clientName).addBinding();
    }

    static Multibinder<RequestInterceptor> requestInterceptors(Binder binder, String clientName) {
        return Multibinder.newSetBinder(binder, RequestInterceptor.class, Names.named(PREFIX + clientName));
    }

    static Key<Set<RequestInterceptor>> requestInterceptorsKey(String clientName) {
        return Key.get(new TypeLiteral<Set<RequestInterceptor>>() {}, Names.named(PREFIX + clientName));
    }
}
