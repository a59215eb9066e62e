// Stand-in for the maker's shared machine-monitoring library, which cannot be had: the .NET compatibility setting sent with a registration.
package com.appdynamics.sim.common.biz.shared.machines;

import lombok.Value;

@Value
public class DotnetRegistrationRequest {
    Boolean compatibilityMode;
}
