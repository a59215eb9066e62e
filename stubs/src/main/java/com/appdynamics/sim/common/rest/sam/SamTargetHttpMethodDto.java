// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the HTTP method a service-availability check uses.
package com.appdynamics.sim.common.rest.sam;

public enum SamTargetHttpMethodDto {
    GET,
    POST,
    HEAD
}
