// Stand-in for the maker's controller API library, which cannot be had: the severity of an event.
package com.fenvetra.ee.controller.api.constants;

public enum NotificationSeverity {
    INFO,
    WARN,
    ERROR
}
