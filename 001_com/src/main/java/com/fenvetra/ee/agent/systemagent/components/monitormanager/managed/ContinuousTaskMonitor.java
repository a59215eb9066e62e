/*
 * Tracks continuous task runners by monitor name. runTaskAndMonitor registers a runner and starts
 * it, and each scheduled run restarts any registered runner whose thread has died.
 * stopAndRemoveTask and shutdown take runners out of the map and stop them.
 */
package com.fenvetra.ee.agent.systemagent.components.monitormanager.managed;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps continuous monitor tasks running: each run restarts the tasks whose process has ended.
 */
public class ContinuousTaskMonitor implements IAgentRunnable {

    private static final Logger logger = LogManager.getLogger(ContinuousTaskMonitor.class.getName());

    /**
     * Concurrent, so run and shutdown can iterate while other threads add or remove entries,
     * without ConcurrentModificationException.
     */
    private final Map<String, ContinuousTaskRunner> tasks = new ConcurrentHashMap<String, ContinuousTaskRunner>();

    public void runTaskAndMonitor(String monitorName, ContinuousTaskRunner taskRunner) {
        tasks.put(monitorName, taskRunner);
        taskRunner.start();
    }

    public boolean taskExists(String monitorName) {
        return tasks.containsKey(monitorName);
    }

    public void stopAndRemoveTask(String monitorName) {
        ContinuousTaskRunner taskRunner = tasks.remove(monitorName);
        if (taskRunner != null) {
            taskRunner.stop();
            logger.info("Continuous Task [" + monitorName + "] Stopped");
        }
    }

    @Override
    public void run() {
        for (Map.Entry<String, ContinuousTaskRunner> entry : tasks.entrySet()) {
            if (!entry.getValue().isRunning()) {
                logger.info("Continuous Task [" + entry.getKey() + "] is not running, restarting it");
                // start returns early for a stopped runner, so a runner that was stopped while
                // still in the map is not revived here.
                entry.getValue().start();
            }
        }
    }

    public void shutdown() {
        // Removing entries while iterating the keySet is allowed for ConcurrentHashMap.
        for (String monitorName : tasks.keySet()) {
            stopAndRemoveTask(monitorName);
        }
    }
}
