/*
 * Guice binding annotation, retained at runtime, that selects the Supplier<String> bound to
 * DockerEngineUrlSupplier in DockerBootstrapModule.
 */
package com.appdynamics.agent.sim.docker;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DockerEngine {
}
