/*
 * Guice binding annotation, retained at runtime and usable on fields, parameters and methods, that
 * selects the containerd-qualified binding of a type.
 */
package com.appdynamics.agent.sim.lightagent;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContainerdQualifier {
}
