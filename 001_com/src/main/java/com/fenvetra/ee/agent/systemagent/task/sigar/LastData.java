package com.fenvetra.ee.agent.systemagent.task.sigar;

/**
 * One disk sample: cumulative read and write counts and when they were taken.
 */
public class LastData {
    long diskReads;
    long diskWrites;
    long timestamp;
}
