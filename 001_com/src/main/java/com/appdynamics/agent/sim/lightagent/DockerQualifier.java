package com.appdynamics.agent.sim.lightagent;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// TODO Why don't we just use a named annotation?
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface DockerQualifier {
}
