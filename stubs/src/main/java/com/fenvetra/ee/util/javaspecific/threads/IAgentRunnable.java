// Stand-in for the maker's utility library, which cannot be had: a job the agent's schedulers and threads run.
package com.fenvetra.ee.util.javaspecific.threads;

public interface IAgentRunnable extends Runnable {
}
