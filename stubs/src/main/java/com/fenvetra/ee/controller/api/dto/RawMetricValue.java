// Stand-in for the maker's controller API library, which cannot be had: one aggregated metric value.
package com.fenvetra.ee.controller.api.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class RawMetricValue {
    private long sum;
    private long current;
    private long min;
    private long max;
    private long count;
}
