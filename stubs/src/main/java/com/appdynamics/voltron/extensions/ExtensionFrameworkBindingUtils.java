// Stand-in for the maker's extensions framework library, which cannot be had: registers the providers of extension bindings.
package com.appdynamics.voltron.extensions;

import com.google.inject.Binder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

public final class ExtensionFrameworkBindingUtils {
    private ExtensionFrameworkBindingUtils() {
    }

    public static LinkedBindingBuilder<ExtensionBindingsProvider> bindExtensionBindingsProvider(Binder binder) {
        return Multibinder.newSetBinder(binder, ExtensionBindingsProvider.class).addBinding();
    }
}
