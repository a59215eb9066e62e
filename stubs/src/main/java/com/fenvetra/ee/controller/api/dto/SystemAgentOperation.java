// Stand-in for the maker's controller API library, which cannot be had: an operation the controller asks a machine agent to run.
package com.fenvetra.ee.controller.api.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SystemAgentOperation {
    private long id;
    private String operationName;
}
