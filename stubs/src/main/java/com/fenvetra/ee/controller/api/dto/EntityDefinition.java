// Stand-in for the maker's controller API library, which cannot be had: the entity an event was triggered by.
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EntityDefinition {
    private EntityType entityType;
    private long entityId;
}
