// Stand-in for the maker's common agent services library, which cannot be had: collects machine events and hands them on per publishing interval.
package com.fenvetra.ee.agent.commonservices.eventgeneration;

import com.fenvetra.ee.agent.commonservices.eventgeneration.events.EventsForTimeslice;
import com.fenvetra.ee.agent.commonservices.eventgeneration.events.IEventSubscriber;
import com.fenvetra.ee.agent.commonservices.timeskewhandling.spi.IControllerTimeSkewHandler;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;

import java.util.ArrayList;
import java.util.List;

/**
 * Events added between two publishing runs form one batch. A batch is handed to the subscriber
 * every publishing interval; while there is no subscriber or it is not ready, the events wait
 * for the next run. A batch the subscriber fails to deliver is dropped.
 */
public class EventGenerationService implements IEventGenerationService
{
    private final IADLogger logger;
    private final IControllerTimeSkewHandler skewHandler;
    private final Object publishLock = new Object();

    private List<MachineEventData> pendingEvents = new ArrayList<MachineEventData>();
    private volatile IEventSubscriber subscriber;

    public EventGenerationService(IADLogger logger, int publishFrequencyMillis, IAgentScheduledExecutorService scheduler,
                                  IControllerTimeSkewHandler skewHandler)
    {
        this.logger = logger;
        this.skewHandler = skewHandler;
        scheduler.scheduleAtFixedRate(new PublishTask(), publishFrequencyMillis, publishFrequencyMillis, AgentTimeUnit.MILLISECONDS);
    }

    @Override
    public void addMachineEvent(MachineEventData event)
    {
        synchronized (this)
        {
            pendingEvents.add(event);
        }
    }

    @Override
    public void setEventSubscriber(IEventSubscriber subscriber)
    {
        this.subscriber = subscriber;
    }

    @Override
    public void flush()
    {
        publish();
    }

    private void publish()
    {
        synchronized (publishLock)
        {
            IEventSubscriber currentSubscriber = subscriber;
            if (currentSubscriber == null || !currentSubscriber.isReady())
            {
                return;
            }
            List<MachineEventData> events;
            synchronized (this)
            {
                events = pendingEvents;
                pendingEvents = new ArrayList<MachineEventData>();
            }
            EventsForTimeslice batch = new EventsForTimeslice(skewHandler.getControllerTime(), events);
            try
            {
                if (!currentSubscriber.publish(batch))
                {
                    logger.warn("Could not publish " + events.size() + " events, dropping them");
                }
            }
            catch (RuntimeException e)
            {
                logger.error("Error publishing " + events.size() + " events, dropping them", e);
            }
        }
    }

    private class PublishTask implements IAgentRunnable
    {
        @Override
        public void run()
        {
            publish();
        }
    }
}
