/*
 * Holds one process's details as an immutable value. Lombok generates getters, toString, equals
 * and hashCode over every field, plus an all-args constructor and a builder. Any field not set on
 * the builder stays null.
 */
package com.appdynamics.agent.sim.docker.model;

import com.appdynamics.voltron.utils.annotations.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public class ContainerProcess {
    @Nullable
    private final String commandLine;
    @Nullable
    private final String effectiveUser;
    @Nullable
    private final String effectiveGroup;
    @Nullable
    private final String realUser;
    @Nullable
    private final String realGroup;
    @Nullable
    private final Long pid;
    /**
     * Percentages, CPU time, elapsed time, nice and state are kept as unparsed strings, while
     * counts, ids and kilobyte sizes are Long; any field may be null.
     */
    @Nullable
    private final String memoryPercent;
    @Nullable
    private final String cpuPercent;
    @Nullable
    private final String cpuTime;
    @Nullable
    private final String elapsedTime;
    @Nullable
    private final String nice;
    @Nullable
    private final Long majorFaults;
    @Nullable
    private final Long minorFaults;
    @Nullable
    private final Long threadCount;
    @Nullable
    private final Long parentGroupId;
    @Nullable
    private final Long parentId;
    @Nullable
    private final Long memoryUsedKb;
    @Nullable
    private final String state;
    @Nullable
    private final Long virtualMemSizeKb;
    @Nullable
    private final String name;
}
