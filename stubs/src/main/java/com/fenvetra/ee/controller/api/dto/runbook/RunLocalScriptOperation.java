// Stand-in for the maker's controller API library, which cannot be had: the controller's order to run a local script.
package com.fenvetra.ee.controller.api.dto.runbook;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class RunLocalScriptOperation extends SystemAgentOperation {
    private NameValuePair[] properties;
    private NameValuePair[] customEnvironmentProperties;
    private NameValuePair[] environment;
    private NameValuePair[] systemProperties;
    private NameValuePair[] startupOptions;
    private String actionGUID;
    private String eventGUID;
    private String rsdGUID;
    private String applicationComponentNodeId;
}
