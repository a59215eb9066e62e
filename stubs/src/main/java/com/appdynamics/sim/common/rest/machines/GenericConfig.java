// Stand-in for the maker's shared machine-monitoring library, which cannot be had: named config entries exchanged with the controller as one JSON object.
package com.appdynamics.sim.common.rest.machines;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.base.Optional;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.ToString;

/**
 * Entries are kept raw: objects as the agent built them, or maps and lists as read from JSON.
 * {@link #of} turns an entry into the type asked for with the config's ObjectMapper.
 */
@ToString(of = "rawConfig")
public class GenericConfig {
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper().registerModule(new GuavaModule());

    private final Map<String, Object> rawConfig;
    private final ObjectMapper objectMapper;

    public GenericConfig(Map<String, Object> rawConfig, ObjectMapper objectMapper) {
        this.rawConfig = rawConfig;
        this.objectMapper = objectMapper;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    private static GenericConfig fromJson(Map<String, Object> rawConfig) {
        return new GenericConfig(rawConfig, JSON_MAPPER);
    }

    public static Builder builder(ObjectMapper objectMapper) {
        return new Builder(objectMapper);
    }

    @JsonValue
    public Map<String, Object> getRawConfig() {
        return rawConfig;
    }

    public <T> Optional<T> of(String key, Class<T> type) {
        Object value = rawConfig.get(key);
        if (value == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(objectMapper.convertValue(value, type));
    }

    public static class Builder {
        private final ObjectMapper objectMapper;
        private final Map<String, Object> rawConfig = new LinkedHashMap<>();

        private Builder(ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
        }

        public Builder put(String key, Object value) {
            rawConfig.put(key, value);
            return this;
        }

        public GenericConfig build() {
            return new GenericConfig(rawConfig, objectMapper);
        }
    }
}
