// Stand-in for the maker's extension API library, which cannot be had: a value read from the system, or the error that kept it from being read.
package com.appdynamics.sim.agent.extensions.api.rawdata;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class RawDataLong {
    private final Long value;
    private final String error;

    public boolean isPresent() {
        return value != null;
    }

    public Long get() {
        return value;
    }

    public String getError() {
        return error;
    }
}
