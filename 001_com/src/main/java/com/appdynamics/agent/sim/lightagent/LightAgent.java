package com.appdynamics.agent.sim.lightagent;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metrics annotation which will be applicable to dependencies/metric values which apply
 * only for lightAgents
 * TODO take a look at the places where this annotation is used, maybe a better name can be found
 */
@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@interface LightAgent {
}
