/*
 * Holds one container's id, host name and host id, container properties, optional image properties
 * and a string map of tags. Fields are set only through the all-args constructor and read through
 * getters, with equality and toString over all six.
 */
package com.appdynamics.agent.sim.containerd.model;

import com.appdynamics.agent.sim.docker.model.ContainerPropertiesDto;
import com.appdynamics.agent.sim.docker.model.ImagePropertiesDto;
import com.google.common.base.Optional;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Data class that contains container specific attributes that we use in agent sim.
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ContainerdContainerFull {
    private String id;
    private String hostName;
    private String hostId;
    private ContainerPropertiesDto containerPropertiesDto;
    private Optional<ImagePropertiesDto> imagePropertiesDto;
    private Map<String, String> k8sContainerTags;
}
