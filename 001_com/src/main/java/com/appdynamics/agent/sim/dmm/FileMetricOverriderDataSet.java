/*
 * Loads an optional JSON file named metric-category-data.json from the agent config directory and
 * turns it into an immutable map from each metric name to the mode values it is listed under. All
 * work happens once in the constructor. A missing file gives an empty map. Otherwise readFromFile
 * deserializes the list of buckets and buildMetricData inverts it from mode-to-metrics into
 * metric-to-modes. getData then returns that same map on every call. A read or parse error
 * propagates as IOException out of the constructor, so no instance is created.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.agent.sim.configuration.AgentConfig;
import com.appdynamics.agent.sim.configuration.bootstrap.AgentConfigDir;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class FileMetricOverriderDataSet implements MetricCategoryDataSet {

    private static final String FILE_NAME = "metric-category-data.json";

    private final ObjectMapper objectMapper;

    /**
     * Set exactly once in the constructor and immutable afterwards, both for the empty case and
     * the file case.
     */
    private final Map<String, List<Integer>> data;

    @Inject
    FileMetricOverriderDataSet(@AgentConfig ObjectMapper objectMapper, @AgentConfigDir String agentConfDir) throws IOException {
        this.objectMapper = objectMapper;
        File metricConfigFile = new File(agentConfDir, FILE_NAME);
        if (metricConfigFile.exists()) {
            Collection<MetricCategoryBucket> metricCategoryBuckets = readFromFile(metricConfigFile.getPath());
            data = buildMetricData(metricCategoryBuckets);
        } else {
            log.debug("Config file {} to override metric modes could not be found. Metric modes will not be updated.", metricConfigFile);
            data = ImmutableMap.of();
        }
    }

    @Override
    public Map<String, List<Integer>> getData() {
        return data;
    }

    @VisibleForTesting
    Collection<MetricCategoryBucket> readFromFile(@NonNull String filePath) throws IOException {
        try(InputStream stream = new FileInputStream(filePath)) {
            return objectMapper.readValue(stream, new TypeReference<List<MetricCategoryBucket>>() {
            });
        }
    }

    @VisibleForTesting
    Map<String, List<Integer>> buildMetricData(@NonNull Collection<MetricCategoryBucket> metricData) {
        Map<String, List<Integer>> categoryMap = new HashMap<>();
        for(MetricCategoryBucket category: metricData) {
            // Worked example: bucket A with mode value 1 and metrics [x, y], then bucket B with
            // mode value 2 and metrics [x], gives x -> [1, 2] and y -> [1]. A name repeated inside
            // one bucket gets that bucket's value twice.
            int modeValue = category.getMode().getModeValue();
            for(String metricName : category.getMetrics()) {
                if(categoryMap.containsKey(metricName)) {
                    // Appends to the mutable ArrayList created by addToMetricNameToCategoryMap, so
                    // each list keeps the order in which buckets appear in the file.
                    categoryMap.get(metricName).add(modeValue);
                } else {
                    addToMetricNameToCategoryMap(categoryMap, metricName, modeValue);
                }
            }
        }
        // Copies into an ImmutableMap of ImmutableLists so callers of getData cannot change the
        // lists built above. Key order follows HashMap iteration, not the order in the file.
        ImmutableMap.Builder<String, List<Integer>> mapBuilder = ImmutableMap.builder();
        for(Map.Entry<String, List<Integer>> metricEntry : categoryMap.entrySet()) {
            mapBuilder.put(metricEntry.getKey(), ImmutableList.copyOf(metricEntry.getValue()));
        }
        Map<String, List<Integer>> metricCategories = mapBuilder.build();
        log.debug("Metric categories based on file overrides - {}", metricCategories);
        return metricCategories;
    }

    private void addToMetricNameToCategoryMap(Map<String, List<Integer>> map, String metricName, int modeValue) {
        // Must be a mutable list, because later buckets naming the same metric append to it.
        List<Integer> newList = new ArrayList<>();
        newList.add(modeValue);
        map.put(metricName, newList);
    }
}
