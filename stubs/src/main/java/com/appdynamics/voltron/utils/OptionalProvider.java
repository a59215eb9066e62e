// Stand-in for the maker's application framework library, which cannot be had: provides a binding's instance when the type is bound, else absent.
package com.appdynamics.voltron.utils;

import com.google.common.base.Optional;
import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;

/**
 * Use as {@code toProvider(new TypeLiteral<OptionalProvider<X>>(){})}: gives the instance bound to
 * X, or absent when nothing binds X.
 */
public class OptionalProvider<T> implements Provider<Optional<T>> {
    private final Injector injector;
    private final Key<T> key;

    @Inject
    OptionalProvider(Injector injector, TypeLiteral<T> type) {
        this.injector = injector;
        this.key = Key.get(type);
    }

    @Override
    public Optional<T> get() {
        Binding<T> binding = injector.getExistingBinding(key);
        return binding == null ? Optional.<T>absent() : Optional.fromNullable(binding.getProvider().get());
    }
}
