package com.appdynamics.agent.sim.docker.model;

import java.util.List;

/**
 * Turns the ps table Docker returns for a container into processes.
 */
public interface IContainerProcessDtoFactory {
    List<ContainerProcess> convertToContainerProcesses(ContainerProcessDto containerProcessDto);
}
