package com.appdynamics.agent.sim.containerd.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A running containerd task, in the shape of a Docker container listing entry.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ContainerdContainerDto {
    private List<String> names;
    private String image;
    private String id;
    private String status;
    private String namespace;
}
