// Stand-in for the maker's controller API library, which cannot be had: how missing metric values are treated.
package com.fenvetra.ee.controller.api.constants;

public enum MetricHoleHandlingType {
    REGULAR_COUNTER
}
