// Stand-in for the maker's application framework library, which cannot be had: names the environment variables that override a configuration field.
package com.appdynamics.voltron.utils.overrides;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The names are tried in order; the first one set gives the value.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OverrideByEnvironmentVariable {
    String[] value();
}
