// Stand-in for the maker's agent configuration library, which cannot be had: polls an agent's configuration from the controller for its listeners.
package com.fenvetra.ee.agent.configuration.channel;

import com.fenvetra.ee.config.IConfigurationListener;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Polls through the channel on the given scheduler: first after {@value #FIRST_POLL_DELAY_MILLIS} ms,
 * which leaves the agent time to register its listeners, then {@value #POLL_INTERVAL_MILLIS} ms after
 * the end of each poll. A listener registered twice is called once.
 */
public class AgentConfigManager {

    public static final long FIRST_POLL_DELAY_MILLIS = 10000L;
    public static final long POLL_INTERVAL_MILLIS = 60000L;

    private final IConfigurationChannel channel;
    private final ILogger logger;
    private final CopyOnWriteArraySet<IConfigurationListener> listeners = new CopyOnWriteArraySet<IConfigurationListener>();

    public AgentConfigManager(IConfigurationChannel channel, IAgentScheduledExecutorService executor, ILogger logger) {
        this.channel = channel;
        this.logger = logger;
        executor.scheduleWithFixedDelay(new IAgentRunnable() {
            @Override
            public void run() {
                poll();
            }
        }, FIRST_POLL_DELAY_MILLIS, POLL_INTERVAL_MILLIS, AgentTimeUnit.MILLISECONDS);
    }

    public void registerConfigListener(IConfigurationListener listener) {
        listeners.add(listener);
    }

    private void poll() {
        try {
            PollingForUpdate pollingForUpdate = channel.getPollingForUpdate();
            if (pollingForUpdate == null) {
                logger.warn("The configuration channel has no configuration context, nothing to poll");
                return;
            }
            pollingForUpdate.poll(listeners);
        } catch (RuntimeException e) {
            // a failed poll must not end the schedule
            logger.error("Error polling the configuration from the controller", e);
        }
    }
}
