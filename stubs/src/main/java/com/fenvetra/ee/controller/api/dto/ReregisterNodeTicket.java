// Stand-in for the maker's controller API library, which cannot be had: the controller's order to re-register or move a node.
package com.fenvetra.ee.controller.api.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ReregisterNodeTicket {
    private boolean moveNode;
    private String currentApplicationName;
    private String currentComponentName;
    private String currentNodeName;
    private String newApplicationName;
    private String newComponentName;
    private String newNodeName;
}
