/*
 * Builds a Feign client for the Docker engine that talks HTTP to the configured URL. It combines
 * the agent's Jackson mapper, the Docker error decoder and the engine URL supplier.
 */
package com.appdynamics.agent.sim.docker;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.google.inject.Inject;

import feign.Feign;
import feign.codec.ErrorDecoder;
import feign.jackson.JacksonDecoder;
import feign.jaxrs.JAXRSContract;

/**
 * Docker engine client that speaks HTTP over TCP to the configured engine URL.
 */
class TcpDockerServiceSupplier implements Supplier<DockerService> {

    private final ObjectMapper objectMapper;
    private final Supplier<String> dockerUrlSupplier;
    /**
     * Feign passes non-2xx responses to this decoder instead of decoding them as bodies.
     */
    private final ErrorDecoder errorDecoder;

    @Inject
    TcpDockerServiceSupplier(@AgentConfig ObjectMapper objectMapper,
                             @DockerEngine Supplier<String> dockerUrlSupplier,
                             @DockerFeign ErrorDecoder errorDecoder) {
        this.objectMapper = objectMapper;
        this.dockerUrlSupplier = dockerUrlSupplier;
        this.errorDecoder = errorDecoder;
    }

    /**
     * Each call builds a new client. The URL is read at that moment, and DockerServiceSupplier
     * calls this at most once and keeps the result. JAXRSContract reads DockerService's JAX-RS
     * annotations, and JacksonDecoder parses response bodies with the shared mapper.
     */
    @Override
    public DockerService get() {
        // Building the client does not contact the engine; the first call does.
        return Feign.builder()
                .contract(new JAXRSContract())
                .decoder(new JacksonDecoder(objectMapper))
                .errorDecoder(errorDecoder)
                .target(DockerService.class, dockerUrlSupplier.get());
    }
}
