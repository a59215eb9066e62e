// Stand-in for the maker's transport library, which cannot be had: the link over which a one-way agent takes the controller's requests.
package com.fenvetra.ee.transport.onewayagent;

/**
 * "One-way": only the agent opens connections, so the controller's requests for the agent come
 * back on the agent's own calls. The agent's initializer sets the link up; the agent stops it.
 */
public interface AgentTransport {

    void shutdown();
}
