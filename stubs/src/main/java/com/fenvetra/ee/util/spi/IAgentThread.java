// Stand-in for the maker's utility library, which cannot be had: a thread running an agent job.
package com.fenvetra.ee.util.spi;

public interface IAgentThread {
    void setDaemon(boolean daemon);

    void start();
}
