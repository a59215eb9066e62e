// Stand-in for the maker's utility library, which cannot be had: an atomic long on java.util.concurrent.
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicLong;

import java.util.concurrent.atomic.AtomicLong;

public class AgentAtomicLongImpl implements IAgentAtomicLong {

    private final AtomicLong value;

    public AgentAtomicLongImpl(long initialValue) {
        this.value = new AtomicLong(initialValue);
    }

    @Override
    public long get() {
        return value.get();
    }

    @Override
    public void set(long newValue) {
        value.set(newValue);
    }
}
