// Stand-in for the maker's controller API library, which cannot be had: how a metric rolls up over time.
package com.fenvetra.ee.controller.api.constants;

public enum MetricTimeRollupType {
    AVERAGE,
    SUM,
    CURRENT
}
