package com.appdynamics.agent.sim.containerd.model;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The properties containerd keeps for a container; the times are ISO-8601 instants.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ContainerTaskPropertiesDto {
    private String id;
    private Map<String, String> labels;
    private String image;
    private String createdAt;
    private String updatedAt;
    private String namespace;
}
