package com.fenvetra.ee.agent.systemagent.task.sigar;

/**
 * A group of per-device metrics under "Hardware Resources", such as "Disks" or "Network".
 */
class AggGroup {

    private final String groupName;

    AggGroup(String groupName) {
        this.groupName = groupName;
    }

    /**
     * For example "Hardware Resources|Disks|sda1|KB read/sec".
     */
    String getMN(String deviceName, String metricName) {
        return "Hardware Resources|" + groupName + "|" + deviceName + "|" + metricName;
    }
}
