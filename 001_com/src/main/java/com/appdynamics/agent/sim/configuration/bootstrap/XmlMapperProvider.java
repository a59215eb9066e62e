package com.appdynamics.agent.sim.configuration.bootstrap;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.inject.Provider;

/**
 * Supplies the mapper that reads controller-info.xml.
 */
class XmlMapperProvider implements Provider<XmlMapper> {

    @Override
    public XmlMapper get() {
        XmlMapper mapper = new XmlMapper();
        // Elements that are not mapped, such as those of older versions of the file, are skipped.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }
}
