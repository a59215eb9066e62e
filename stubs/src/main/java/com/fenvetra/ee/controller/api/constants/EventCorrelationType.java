// Stand-in for the maker's controller API library, which cannot be had: how an event is tied to other entities.
package com.fenvetra.ee.controller.api.constants;

public enum EventCorrelationType {
    PARENT_EVENT_ID,
    PARENT_RSD_ID,
    ACTION_EXECUTION_GUID,
    OPERATION_ID,
    MACHINE_ID,
    NODE_ID,
    POLICY_ID
}
