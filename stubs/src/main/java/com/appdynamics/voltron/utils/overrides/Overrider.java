// Stand-in for the maker's application framework library, which cannot be had: overrides configuration fields from environment variables, system properties and blank defaults.
package com.appdynamics.voltron.utils.overrides;

import com.appdynamics.voltron.utils.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Function;

/**
 * Overrides the annotated fields of a configuration object, in this order: the environment
 * variable, then the system property (so a system property wins over an environment variable,
 * which wins over the value read from the file), then the blank default when the field is still
 * null or blank.
 */
public class Overrider {

    public void override(Object target) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    override(target, field);
                }
            }
        }
    }

    private void override(Object target, Field field) {
        OverrideByEnvironmentVariable byEnv = field.getAnnotation(OverrideByEnvironmentVariable.class);
        OverrideBySystemProperty byProperty = field.getAnnotation(OverrideBySystemProperty.class);
        OverrideIfBlank ifBlank = field.getAnnotation(OverrideIfBlank.class);
        if (byEnv == null && byProperty == null && ifBlank == null) {
            return;
        }
        field.setAccessible(true);
        try {
            if (byEnv != null) {
                set(target, field, firstSet(byEnv.value(), System::getenv));
            }
            if (byProperty != null) {
                set(target, field, firstSet(byProperty.value(), System::getProperty));
            }
            if (ifBlank != null) {
                Object value = field.get(target);
                if (value == null || (value instanceof String && StringUtil.isBlank((String) value))) {
                    set(target, field, ifBlank.value());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String firstSet(String[] names, Function<String, String> lookup) {
        for (String name : names) {
            String value = lookup.apply(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static void set(Object target, Field field, String value) throws IllegalAccessException {
        if (value == null) {
            return;
        }
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(target, value);
            return;
        }
        if (StringUtil.isBlank(value)) {
            // A blank value clears a boxed field, so that its blank default applies.
            if (!type.isPrimitive()) {
                field.set(target, null);
            }
            return;
        }
        String text = value.trim();
        try {
            if (type == Boolean.class || type == boolean.class) {
                field.set(target, Boolean.valueOf(text));
            } else if (type == Integer.class || type == int.class) {
                field.set(target, Integer.valueOf(text));
            } else if (type == Long.class || type == long.class) {
                field.set(target, Long.valueOf(text));
            } else {
                throw new IllegalArgumentException("Cannot override field '" + field.getName() + "' of type " + type.getName());
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The value '" + value + "' cannot override field '" + field.getName()
                    + "': " + e.getMessage(), e);
        }
    }
}
