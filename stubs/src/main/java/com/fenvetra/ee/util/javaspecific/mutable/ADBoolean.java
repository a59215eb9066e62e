// Stand-in for the maker's utility library, which cannot be had: a mutable boolean holder.
package com.fenvetra.ee.util.javaspecific.mutable;

public class ADBoolean {

    private volatile boolean value;

    public ADBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
