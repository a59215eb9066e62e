/*
 * Guice module for the Docker client. Supplier<DockerService> is served by DockerServiceSupplier,
 * and Unix sockets come from AfUnixSocketFactory. The engine URL supplier is bound under
 * @DockerEngine. Feign errors tagged @DockerFeign are decoded by DockerErrorDecoder.
 */
package com.appdynamics.agent.sim.docker;

import com.google.common.base.Supplier;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;

import feign.codec.ErrorDecoder;

public class DockerBootstrapModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(new TypeLiteral<Supplier<DockerService>>() {}).to(DockerServiceSupplier.class);

        bind(UnixSocketFactory.class).to(AfUnixSocketFactory.class);
        bind(TcpDockerServiceSupplier.class);
        bind(UnixSocketDockerServiceSupplier.class);
        bind(UnixSocketHttpUtils.class);

        bind(new TypeLiteral<Supplier<String>>() {}).annotatedWith(DockerEngine.class).to(DockerEngineUrlSupplier.class);
        bind(DockerEngineAccessibilitySupplier.class);
        bind(ErrorDecoder.class).annotatedWith(DockerFeign.class).to(DockerErrorDecoder.class);
    }
}
