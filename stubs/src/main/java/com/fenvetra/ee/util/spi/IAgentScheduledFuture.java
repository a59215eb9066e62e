// Stand-in for the maker's utility library, which cannot be had: a handle on a scheduled agent job.
package com.fenvetra.ee.util.spi;

public interface IAgentScheduledFuture {
    boolean cancel(boolean mayInterruptIfRunning);
}
