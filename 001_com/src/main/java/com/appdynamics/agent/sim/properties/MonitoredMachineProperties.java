/*
 * Guice binding annotation, kept at runtime, that selects the singleton
 * MachineLicensePropertiesProvider binding in the properties module.
 */
package com.appdynamics.agent.sim.properties;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@interface MonitoredMachineProperties {
}
