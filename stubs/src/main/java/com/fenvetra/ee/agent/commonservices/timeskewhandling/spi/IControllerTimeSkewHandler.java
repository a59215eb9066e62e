// Stand-in for the maker's common agent services library, which cannot be had: the offset between the agent's and the controller's clocks.
package com.fenvetra.ee.agent.commonservices.timeskewhandling.spi;

public interface IControllerTimeSkewHandler
{
    /**
     * The agent's clock corrected by the last known skew, in milliseconds.
     */
    long getControllerTime();
}
