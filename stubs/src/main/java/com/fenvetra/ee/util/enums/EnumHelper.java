// Stand-in for the maker's utility library, which cannot be had: looks up an enum constant by name.
package com.fenvetra.ee.util.enums;

public class EnumHelper {

    private EnumHelper() {
    }

    /**
     * Gives null for a null name or one that names no constant.
     */
    public static <E extends Enum<E>> E getEnum(Class<E> enumClass, String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
