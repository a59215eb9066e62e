/*
 * Keeps the list of running HTTP checker tasks and acts as both the registry that starts and stops
 * them and the provider that reads their state. addTaskFromConfig builds a task from the factory,
 * starts it and records it. stopAll stops every recorded task and empties the list. The two read
 * methods map each task's id to its current state or to its latest event data. Every public method
 * locks the same $lock object, so a read never sees the list while it is being changed.
 */
package com.appdynamics.agent.sim.sam;

import com.appdynamics.agent.sim.sam.checker.HttpTargetCheckerTask;
import com.appdynamics.agent.sim.sam.checker.SamEventData;
import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.sim.common.rest.sam.SamTargetStateDto;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Synchronized;
import lombok.ToString;

@ToString(of = "runningTasks")
class SamCheckerTaskRegistryImpl implements SamTaskDataProvider, SamCheckerTaskRegistry {

    @Synchronized
    @Override public void stopAll(){
        // Tasks are stopped before the list is cleared. If stopCheckService throws, the loop ends
        // early and the list still holds every task, including those already stopped.
        for (HttpTargetCheckerTask task : runningTasks) {
            task.stopCheckService();
        }
        runningTasks.clear();
    }

    @Synchronized
    @Override public void addTaskFromConfig(SamTargetHttpFullDto config) {
        // A task is recorded only after it has started, so if making or starting it throws,
        // nothing is added.
        HttpTargetCheckerTask task = taskFactory.makeCheckerTask(config);
        task.startCheckService();
        runningTasks.add(task);
    }

    @Synchronized
    @Override public Map<Long, SamTargetStateDto> getCurrentHealth() {
        return transformRunningTasks(extractHealth);
    }

    private static final Function<HttpTargetCheckerTask, SamTargetStateDto> extractHealth =
            new Function<HttpTargetCheckerTask, SamTargetStateDto>() {
                @Override public SamTargetStateDto apply(HttpTargetCheckerTask input) {
                    return input.getCurrentState();
                }
            };

    private static final Function<HttpTargetCheckerTask, SamEventData> extractLatestResult =
            new Function<HttpTargetCheckerTask, SamEventData>() {
                @Override public SamEventData apply(HttpTargetCheckerTask input) {
                    return input.getLatestEventData();
                }
            };


    @Synchronized
    @Override public Map<Long, SamEventData> getLatestEventData(){
        return transformRunningTasks(extractLatestResult);
    }

    /**
     * Only the locked read methods call this, so runningTasks cannot change while it iterates. The
     * result is an immutable snapshot.
     */
    private <T> Map<Long, T> transformRunningTasks(Function<HttpTargetCheckerTask, T> function) {
        ImmutableMap.Builder<Long, T> builder = ImmutableMap.builder();
        for (HttpTargetCheckerTask task : runningTasks) {
            // ImmutableMap.Builder rejects null values, so a task with no result yet (no check
            // run) is left out; build() rejects duplicate keys, so each task needs a distinct id.
            T value = function.apply(task);
            if (value != null) {
                builder.put(task.getId(), value);
            }
        }
        return builder.build();
    }


    private final Object $lock = new Object[0];

    private final HttpTargetCheckerTask.Factory taskFactory;

    private final List<HttpTargetCheckerTask> runningTasks;

    @Inject SamCheckerTaskRegistryImpl(HttpTargetCheckerTask.Factory taskFactory) {
        this.taskFactory = taskFactory;
        this.runningTasks = new ArrayList<HttpTargetCheckerTask>();
    }

}
