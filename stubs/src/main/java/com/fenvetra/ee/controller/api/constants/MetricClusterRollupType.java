// Stand-in for the maker's controller API library, which cannot be had: how a metric rolls up across a tier.
package com.fenvetra.ee.controller.api.constants;

public enum MetricClusterRollupType {
    INDIVIDUAL,
    COLLECTIVE
}
