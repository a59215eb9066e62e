// Stand-in for the maker's application framework library, which cannot be had: names the value a configuration field takes when it is left blank.
package com.appdynamics.voltron.utils.overrides;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used when the field is null or a blank string after the other overrides.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OverrideIfBlank {
    String value();
}
