// Stand-in for the maker's common agent services library, which cannot be had: keeps the controller clock offset, refreshed on each run.
package com.fenvetra.ee.agent.commonservices.timeskewhandling;

import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;

/**
 * Each run asks the controller for its time through {@link #fetchControllerTime()} and keeps the
 * difference to the agent's clock, taken at the middle of the round trip. A failed run keeps the
 * previous skew (zero before the first success).
 */
public abstract class AControllerTimeSkewHandler implements IControllerTimeSkewHandler, IAgentRunnable
{
    protected final ILogger logger;

    private volatile long timeSkew;

    protected AControllerTimeSkewHandler(ILogger logger)
    {
        this.logger = logger;
    }

    /**
     * @return the controller's current time in milliseconds
     * @throws Exception when the controller could not be asked or its answer could not be read
     */
    protected abstract long fetchControllerTime() throws Exception;

    @Override
    public void run()
    {
        try
        {
            long sentAt = System.currentTimeMillis();
            long controllerTime = fetchControllerTime();
            long receivedAt = System.currentTimeMillis();
            timeSkew = controllerTime - (sentAt + (receivedAt - sentAt) / 2);
            if (logger.isDebugEnabled())
            {
                logger.debug("Controller time skew is [" + timeSkew + "] ms");
            }
        }
        catch (Exception e)
        {
            logger.warn("Could not read the controller time, keeping time skew [" + timeSkew + "] ms: " + e.getMessage());
        }
    }

    @Override
    public long getControllerTime()
    {
        return System.currentTimeMillis() + timeSkew;
    }
}
