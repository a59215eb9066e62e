/*
 * Checks metric categorisation for the dynamic monitoring modes. CategoryTreeImpl is built from a
 * default data set plus an overriding one, CategoryFilterImpl decides per mode whether a metric
 * passes, and FileMetricOverriderDataSet reads overrides from metric-category-data.json in a temp
 * conf directory. Data sets are passed as lambdas returning maps from path to category list. K, D
 * and A are the single-category lists 1, 2 and 3; the file case shows that KPI entries become 1
 * and ADVANCED_DIAGNOSTIC entries become 3.
 */
package com.appdynamics.agent.sim.dmm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent.ADVANCED_DIAGNOSTIC;
import static com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent.DIAGNOSTIC;
import static com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent.KPI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CategoryTreeTest {
    private static final List<Integer> K = List.of(1);
    private static final List<Integer> D = List.of(2);
    private static final List<Integer> A = List.of(3);

    @TempDir
    Path conf;

    @Test
    void aMetricPathIsMatchedSegmentBySegmentWithTemplatesAsWildcards() {
        // {0} at the root is a template, so it matches any first segment not otherwise listed. A|B
        // appears in both sets, and the second set overrides it.
        CategoryTreeImpl tree = new CategoryTreeImpl(() -> Map.of("{0}", K, "A|B", D, "A|{node}|C", K, "E|{x}", A),
                () -> Map.of("A|B", A));

        assertEquals(Optional.of(A), tree.findCategories("A|B")); // the overriding set wins
        // {node} matches node-1, and the entry's last segment C carries K.
        assertEquals(Optional.of(K), tree.findCategories("A|node-1|C"));
        // A match on E|{x} already carries a category, so it covers every deeper path:
        // E|any|deeper|path gets A.
        assertEquals(Optional.of(A), tree.findCategories("E|any|deeper|path"));
        // Z is not listed at the root, so the {0} template takes it, and its category applies
        // below it as well.
        assertEquals(Optional.of(K), tree.findCategories("Z|unlisted"));
        // a prefix, and a path under a listed segment that no entry matches, have no category
        assertEquals(Optional.absent(), tree.findCategories("A"));
        // A is listed, so {0} does not apply. {node} matches Z but has no category of its own, and
        // the path ends there.
        assertEquals(Optional.absent(), tree.findCategories("A|Z"));
        // An empty segment between two separators is rejected with an exception rather than a
        // missing category.
        assertThrows(IllegalArgumentException.class, () -> tree.findCategories("A||B"));
    }

    @Test
    void eachModeAdmitsItsOwnCategoryAndDiagnosticAlsoKpi() {
        // Built with an empty override set, so only the listed defaults and no templates apply.
        CategoryFilter filter = new CategoryFilterImpl(new CategoryTreeImpl(() -> Map.of("K", K, "D", D, "A", A),
                () -> Map.of()));

        assertTrue(filter.isMetricValidForCurrentCategory("K", KPI));
        assertFalse(filter.isMetricValidForCurrentCategory("D", KPI));
        assertTrue(filter.isMetricValidForCurrentCategory("K", DIAGNOSTIC));
        assertTrue(filter.isMetricValidForCurrentCategory("D", DIAGNOSTIC));
        // DIAGNOSTIC admits K and D but not A. A path with no category is rejected there but
        // admitted in ADVANCED_DIAGNOSTIC.
        assertFalse(filter.isMetricValidForCurrentCategory("A", DIAGNOSTIC));
        assertFalse(filter.isMetricValidForCurrentCategory("unknown", DIAGNOSTIC));
        assertTrue(filter.isMetricValidForCurrentCategory("unknown", ADVANCED_DIAGNOSTIC));
    }

    @Test
    void theOverrideFileRecategorisesBuiltInMetrics() throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // With no file present, the override set is empty rather than an error.
        assertEquals(Map.of(), new FileMetricOverriderDataSet(mapper, conf.toString()).getData());

        // X is listed under two modes and so collects both categories, giving [1, 3].
        Files.writeString(conf.resolve("metric-category-data.json"), "[{\"mode\": \"KPI\", \"metrics\": [\"X\"]}, "
                + "{\"mode\": \"ADVANCED_DIAGNOSTIC\", \"metrics\": [\"X\", \"Hardware Resources|CPU|%Busy\"]}]");
        FileMetricOverriderDataSet overrides = new FileMetricOverriderDataSet(mapper, conf.toString());
        assertEquals(Map.of("X", List.of(1, 3), "Hardware Resources|CPU|%Busy", A), overrides.getData());
        CategoryTreeImpl tree = new CategoryTreeImpl(new DefaultMetricCategoryDataSet(), overrides);
        // %Busy gets the override's A, while its sibling %Idle keeps the K from the default data
        // set.
        assertEquals(Optional.of(A), tree.findCategories("Hardware Resources|CPU|%Busy"));
        assertEquals(Optional.of(K), tree.findCategories("Hardware Resources|CPU|%Idle"));

        // An unknown mode name makes the whole file fail to load with IOException.
        Files.writeString(conf.resolve("metric-category-data.json"), "[{\"mode\": \"SOMETIMES\"}]");
        assertThrows(IOException.class, () -> new FileMetricOverriderDataSet(mapper, conf.toString()));
    }
}
