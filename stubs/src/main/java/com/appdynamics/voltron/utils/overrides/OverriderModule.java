// Stand-in for the maker's application framework library, which cannot be had: binds the configuration overrider.
package com.appdynamics.voltron.utils.overrides;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class OverriderModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Overrider.class).in(Scopes.SINGLETON);
    }
}
