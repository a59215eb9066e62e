// Stand-in for the maker's controller API library, which cannot be had: the controller's order to capture agent logs.
package com.fenvetra.ee.controller.api.dto.sim.simagentoperations;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LogHandlerParameters {
    private String operationId;
    private String loggerName;
    private LoggerLevel loggerLevel;
    private long durationInMins;
}
