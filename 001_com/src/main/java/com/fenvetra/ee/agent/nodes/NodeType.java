package com.fenvetra.ee.agent.nodes;

/**
 * The kind of application component a node of nodes.xml is, written lower-case in its "type"
 * attribute.
 */
public enum NodeType {
    JAVA,
    DOTNET,
    NATIVE
}
