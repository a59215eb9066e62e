// Stand-in for the maker's controller API library, which cannot be had: the kind of entity an event points at.
package com.fenvetra.ee.controller.api.constants;

public enum EntityType {
    EVENT
}
