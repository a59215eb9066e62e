// Stand-in for the maker's application framework library, which cannot be had: binds the JSON mapper of the SIM data objects.
package com.appdynamics.voltron.serialization;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

/**
 * Binds the plain ObjectMapper: Guava types are understood and properties the classes do not know
 * are skipped.
 */
public class SimDtoSerializationModule extends AbstractModule {

    @Provides
    @Singleton
    ObjectMapper provideObjectMapper() {
        return new ObjectMapper()
                .registerModule(new GuavaModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
