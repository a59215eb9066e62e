// Stand-in for the maker's utility library, which cannot be had: an atomic boolean.
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicBoolean {
    boolean getAndSet(boolean newValue);
}
