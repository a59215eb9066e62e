package com.appdynamics.agent.sim.sam.checker;

import com.google.common.collect.EvictingQueue;

/**
 * Makes the bounded queues that keep the latest check results of a target.
 */
public class EvictingQueueFactory {

    public <T> EvictingQueue<T> make(int maxSize) {
        return EvictingQueue.create(maxSize);
    }
}
