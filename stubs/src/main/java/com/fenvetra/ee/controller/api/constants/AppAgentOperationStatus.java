// Stand-in for the maker's controller API library, which cannot be had: the state of an operation the controller asked for.
package com.fenvetra.ee.controller.api.constants;

public enum AppAgentOperationStatus {
    IN_PROGRESS,
    SUCCESSFUL,
    FAILED
}
