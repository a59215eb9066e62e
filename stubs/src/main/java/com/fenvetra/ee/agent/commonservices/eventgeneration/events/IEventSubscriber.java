// Stand-in for the maker's common agent services library, which cannot be had: receives the events of each publishing interval.
package com.fenvetra.ee.agent.commonservices.eventgeneration.events;

public interface IEventSubscriber
{
    /**
     * @return false when the events could not be delivered
     */
    boolean publish(EventsForTimeslice events);

    /**
     * While false, events are kept for a later interval.
     */
    boolean isReady();
}
