/*
 * Supplies one shared Jackson ObjectMapper to the injector; configure binds nothing because the
 * @Provides method does the work.
 */
package com.appdynamics.agent.sim;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

public class ObjectMapperModule extends AbstractModule {
    @Override
    protected void configure() {
        //empty.
    }

    @Provides
    @Singleton
    ObjectMapper create() {
        return new ObjectMapper();
    }
}
