// Stand-in for the maker's application framework library, which cannot be had: binding annotation for the undecorated form of a service.
package com.appdynamics.voltron.utils.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the undecorated binding of a type whose plain binding wraps it.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface Raw {
}
