// Stand-in for the maker's controller API library, which cannot be had: the log levels the controller may ask for.
package com.fenvetra.ee.controller.api.dto.sim.simagentoperations;

public enum LoggerLevel {
    ALL,
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    OFF
}
