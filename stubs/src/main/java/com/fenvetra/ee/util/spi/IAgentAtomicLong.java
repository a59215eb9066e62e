// Stand-in for the maker's utility library, which cannot be had: an atomic long.
package com.fenvetra.ee.util.spi;

public interface IAgentAtomicLong {
    long get();

    void set(long newValue);
}
