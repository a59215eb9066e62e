package com.appdynamics.agent.sim.registration.annotations;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to get the machine name.
 * <br/> You can use this annotation as follows:
 * <pre><code>
 * bind(Key.get(String.class, MachineName.class)).toInstance("host123.example.com");
 * </code></pre>
 */
@BindingAnnotation
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MachineName {
}
