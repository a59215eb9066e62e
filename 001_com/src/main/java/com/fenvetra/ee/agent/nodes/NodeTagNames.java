package com.fenvetra.ee.agent.nodes;

/**
 * Tag names of nodes.xml.
 */
public interface NodeTagNames {
}
