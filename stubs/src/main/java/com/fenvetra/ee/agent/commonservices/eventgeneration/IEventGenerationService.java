// Stand-in for the maker's common agent services library, which cannot be had: collects machine events and hands them on per publishing interval.
package com.fenvetra.ee.agent.commonservices.eventgeneration;

import com.fenvetra.ee.agent.commonservices.eventgeneration.events.IEventSubscriber;
import com.fenvetra.ee.events.MachineEventData;

public interface IEventGenerationService
{
    void addMachineEvent(MachineEventData event);

    void setEventSubscriber(IEventSubscriber subscriber);

    /**
     * Hands the pending events to the subscriber now instead of at the next interval.
     */
    void flush();
}
