// Stand-in for the maker's common agent services library, which cannot be had: the events collected during one publishing interval.
package com.fenvetra.ee.agent.commonservices.eventgeneration.events;

import com.fenvetra.ee.events.MachineEventData;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@RequiredArgsConstructor
@ToString
public class EventsForTimeslice
{
    /**
     * Controller time at which the interval was closed.
     */
    private final long timesliceEndTimestamp;

    private final List<MachineEventData> machineEvents;

    /**
     * This agent raises no application events, so the list is always empty.
     */
    public List<MachineEventData> getApplicationEvents()
    {
        return Collections.emptyList();
    }

    public boolean hasEventsToPublish()
    {
        return !machineEvents.isEmpty();
    }
}
