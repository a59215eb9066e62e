/*
 * Maps pipe-separated metric names to lists of category numbers using a trie whose inner nodes are
 * Vertex objects keyed by name token and whose ends are Leaf objects holding the categories.
 * buildTree loads the initial data set and then each overriding set into a fresh root and
 * publishes it by swapping one volatile reference. Tokens written as a brace template are stored
 * under "*", and lookups fall back to that key after an exact-token miss.
 */
package com.appdynamics.agent.sim.dmm;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * This class builds a trie data structure using metric names. The tree can be used to get categories of a particular
 * metric.
 */
@Slf4j
public class CategoryTreeImpl implements CategoryTree {

    private static final String DEFAULT_INSTANCE_KEY = "*";
    /**
     * Matches a whole token made of braces around only word characters and spaces, such as {node
     * name} or even {}; a token like {a.b} does not match and stays a literal key.
     */
    private static final String INSTANCE_TEMPLATE_REGEX = "^\\{[\\w\\s]*\\}$";
    private static final Pattern INSTANCE_TEMPLATE_PATTERN = Pattern.compile(INSTANCE_TEMPLATE_REGEX);

    @VisibleForTesting
    static final String ROOT_METRIC_NAME = "ROOT";
    @Getter(AccessLevel.PACKAGE)
    private volatile Vertex currentTreeRoot;

    @Inject
    public CategoryTreeImpl(@InitialDataSet MetricCategoryDataSet metricCategoryDataSet,
                            @OverridingDataSet MetricCategoryDataSet overriderDataSet) {
        currentTreeRoot = new Vertex(ROOT_METRIC_NAME);
        buildTree(metricCategoryDataSet, overriderDataSet);
    }

    /**
     * This function assigns a non-null currentTreeRoot to CategoryTree. The categories of a metric can only be
     * retrieved after the tree is built.
     */
    public void buildTree(@NonNull MetricCategoryDataSet originalCategoryDataSet,
                          MetricCategoryDataSet... overrideCategoryDataSets) {
        Vertex temporaryTreeRoot = new Vertex(ROOT_METRIC_NAME);

        Map<String, List<Integer>> dataSet = originalCategoryDataSet.getData();
        addMetricsToTree(temporaryTreeRoot, dataSet);

        // Overriding sets are applied after the original and in argument order; a metric present
        // in several sets ends with the last set's leaf, because the final token's entry is
        // replaced with put.
        if (overrideCategoryDataSets != null) {
            for (MetricCategoryDataSet metricCategoryDataSet : overrideCategoryDataSets) {
                Map<String, List<Integer>> overridingDataSet = metricCategoryDataSet.getData();
                addMetricsToTree(temporaryTreeRoot, overridingDataSet);
            }
        }

        // The tree is built on a separate root, then published with a single volatile swap of the reference.
        currentTreeRoot = temporaryTreeRoot;
    }

    private void addMetricsToTree(Vertex treeRoot, Map<String, List<Integer>> dataSet) {
        for (Map.Entry<String, List<Integer>> entry : dataSet.entrySet()) {
            List<Integer> categories = entry.getValue();

            //if categories is null, it means metric was deleted. Skip that metric.
            if (categories != null) {
                String metricName = entry.getKey();
                Deque<String> metricNameTokenStack = createMetricNameTokenStack(metricName);

                addToTree(Optional.of(treeRoot), metricNameTokenStack, categories);
            }
        }
    }

    /**
     * Example: with "App|{instance}" loaded, "App|node1" returns that entry's categories through
     * the "*" leaf, while "App" alone returns absent because the walk ends on a vertex.
     */
    public Optional<List<Integer>> findCategories(@NonNull String metricName) {
        Deque<String> metricNameTokenStack = createMetricNameTokenStack(metricName);

        return currentTreeRoot.traverseAndFindCategories(metricNameTokenStack);
    }

    /**
     * Pops one token per level, creating missing vertices on the way down and placing a Leaf with
     * the categories under the final token. Throws IllegalArgumentException when the start node is
     * absent or when an inner token already names a Leaf.
     */
    @VisibleForTesting
    void addToTree(Optional<Vertex> currentNodeOptional,
                   Deque<String> metricNameTokenStack,
                   List<Integer> categories) {
        // Reached for a name made only of pipes such as "|", which split turns into no tokens;
        // such an entry adds nothing.
        if (metricNameTokenStack.isEmpty()) return;

        if (!currentNodeOptional.isPresent()) {
            throw new IllegalArgumentException("Base tree node not present or of wrong type.");
        }

        Vertex currentVertex = currentNodeOptional.get();
        String metricNameToken = metricNameTokenStack.pop();
        Optional<Node> childNode = currentVertex.findChild(metricNameToken);

        // The final token becomes a Leaf; put replaces whatever child had that key, including a
        // Vertex and its whole subtree, so loading "A|B" after "A|B|C" drops the "A|B|C" entry.
        if (metricNameTokenStack.isEmpty()) {
            // Template that contains name of instance
            if (INSTANCE_TEMPLATE_PATTERN.matcher(metricNameToken).matches()) {
                metricNameToken = DEFAULT_INSTANCE_KEY;
            }
            currentVertex.getChildren().put(metricNameToken, Optional.of(new Leaf(categories)));
            return;
        }

        // A template in an inner position shares the single "*" vertex, so "App|{x}|Calls" and
        // "App|{y}|Errors" both end up under the same child of App.
        if (!childNode.isPresent()) {
            // Template that contains name of instance
            if (INSTANCE_TEMPLATE_PATTERN.matcher(metricNameToken).matches()) {
                childNode = currentVertex.findChild(DEFAULT_INSTANCE_KEY);

                if (!childNode.isPresent()) {
                    // Create a default node to contain the actual vertex.
                    childNode = Optional.<Node>of(new Vertex(DEFAULT_INSTANCE_KEY));
                    currentVertex.addChild(DEFAULT_INSTANCE_KEY, childNode);
                }
            } else {
                childNode = Optional.<Node>of(new Vertex(metricNameToken));
                currentVertex.addChild(metricNameToken, childNode);
            }
        }

        // The reverse order fails here: after "A|B" is loaded, "A|B|C" finds the Leaf at B and
        // throws.
        if (childNode.get() instanceof Vertex) {
            Optional<Vertex> vertexChild = Optional.of((Vertex) childNode.get());
            addToTree(vertexChild, metricNameTokenStack, categories);
        } else {
            throw new IllegalArgumentException("Wrong tree node type found when building metric parse tree");
        }
    }

    /**
     * Splits on the pipe and pushes tokens from last to first, so "A|B|C" yields a stack with A on
     * top and pop returns the tokens in name order.
     */
    @VisibleForTesting
    Deque<String> createMetricNameTokenStack(@NonNull String metricName) {
        Deque<String> stack = new ArrayDeque<>();

        // split drops trailing empty strings, so "A|B|" tokenizes like "A|B", while "A||B", "|A"
        // and the empty name reach the empty-token check and throw.
        String[] tokens = metricName.split("\\|");
        for (int i = tokens.length - 1; i >= 0; i--) {
            checkForMalformedToken(metricName, tokens[i]);

            stack.push(tokens[i]);
        }

        return stack;
    }

    private void checkForMalformedToken(String metricName, String metricToken) {
        if (metricToken.length() == 0) {
            throw new IllegalArgumentException("Found an empty token string in a metric name: " + metricName);
        }
    }

    @VisibleForTesting
    interface Node {
        Optional<List<Integer>> traverseAndFindCategories(Deque<String> target);
    }

    @VisibleForTesting
    static class Vertex implements Node {
        @Getter
        private final String token;

        @Getter
        private final HashMap<String, Optional<Node>> children;

        public Vertex(@NonNull String token) {
            this.token = token;
            this.children = new HashMap<>();
        }

        public Optional<List<Integer>> traverseAndFindCategories(Deque<String> target) {
            // Reaching a vertex with no tokens left means the name stops short of any leaf, so it
            // has no categories.
            if (target.isEmpty()) return Optional.absent();

            return traverseChildren(target);
        }

        public Optional<Node> findChild(String childName) {
            Optional<Node> childNode = getChildren().get(childName);

            if (childNode == null) {
                childNode = Optional.absent();
            }

            return childNode;
        }

        public void addChild(String metricNameToken, Optional<Node> node) {
            Map<String, Optional<Node>> childMap = getChildren();
            childMap.put(metricNameToken, node);
        }

        private Optional<List<Integer>> traverseChildren(Deque<String> target) {
            String partName = target.pop();

            Optional<Node> child = findChild(partName);

            // If we cant find a child with that name, we look to see if children contain metrics with instance
            // names. If yes, we traverse there. If not, we return absent()
            if (!child.isPresent()) {
                // An exact child wins even when it later fails: if App has both a literal node1
                // vertex and "*", "App|node1" gives absent. A "*" Leaf returns at once without
                // checking the remaining tokens, so "App|node1|extra" also gets its categories.
                child = findChild(DEFAULT_INSTANCE_KEY);

                if (!child.isPresent()) {
                    return Optional.absent();
                } else if (child.get() instanceof Leaf) {
                    return Optional.of(((Leaf) child.get()).getCategories());
                }
            }

            return child.get().traverseAndFindCategories(target);
        }

        /**
         * Compares token and children map recursively; Leaf does not override equals, so two trees
         * are equal only when they share the same Leaf objects.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Vertex)) {
                return false;
            }
            final Vertex other = (Vertex)o;
            if (!other.canEqual(this)) {
                return false;
            }
            final Object thisToken = this.getToken();
            final Object otherToken = other.getToken();
            if (thisToken == null ? otherToken != null : !thisToken.equals(otherToken)) {
                return false;
            }
            final Object thisChildren = this.getChildren();
            final Object otherChildren = other.getChildren();
            if (thisChildren == null ? otherChildren != null : !thisChildren.equals(otherChildren)) {
                return false;
            }
            return true;
        }
        protected boolean canEqual(final Object other) {
            return other instanceof Vertex;
        }
        @Override
        public int hashCode() {
            final int prime = 59;
            int result = 1;
            final Object thisToken = this.getToken();
            result = result * prime + ((thisToken == null) ? 43 : thisToken.hashCode());
            final Object thisChildren = this.getChildren();
            result = result * prime + ((thisChildren == null) ? 43 : thisChildren.hashCode());
            return result;
        }
        @Override
        public String toString() {
            return "CategoryTreeImpl.Vertex(token=" + this.getToken() + ", children=" + this.getChildren() + ")";
        }
    }

    @VisibleForTesting
    @AllArgsConstructor
    static class Leaf implements Node {

        @Getter(AccessLevel.PACKAGE)
        private List<Integer> categories;

        /**
         * Matches only when every token has been consumed on arrival; "A|B|C" reaching the leaf at
         * "A|B" gives absent.
         */
        public Optional<List<Integer>> traverseAndFindCategories(Deque<String> target) {
            if (!target.isEmpty()) return Optional.absent();

            return Optional.of(getCategories());
        }
    }
}
