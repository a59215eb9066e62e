// Stand-in for the maker's utility library, which cannot be had: an atomic boolean on java.util.concurrent.
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicBoolean;

import java.util.concurrent.atomic.AtomicBoolean;

public class AgentAtomicBooleanImpl implements IAgentAtomicBoolean {

    private final AtomicBoolean value;

    public AgentAtomicBooleanImpl(boolean initialValue) {
        this.value = new AtomicBoolean(initialValue);
    }

    @Override
    public boolean getAndSet(boolean newValue) {
        return value.getAndSet(newValue);
    }
}
