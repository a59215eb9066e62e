package com.appdynamics.agent.sim.log;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a @SimAgentRepLogger annotation for use by Guice in finding the bindings of the message cache
 * and the turnover time used by repetitive logging in the SIM Agent.
 */
@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SimAgentRepLogger {
}
