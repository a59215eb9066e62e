// Stand-in for the maker's extensions framework library, which cannot be had: what the agent binds into each extension's injector.
package com.appdynamics.voltron.extensions;

import com.google.inject.Binder;

public interface ExtensionBindingsProvider {
    void configure(String extensionId, Binder extensionBinder);
}
