// Stand-in for the maker's agent resolver library, which cannot be had: the length of the metric publish queue.
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.util.logging.ILogger;

/**
 * The number of metric timeslices kept for publishing while the controller cannot be reached.
 */
public class PublishQueueLengthSupplier {

    private static final int DEFAULT_PUBLISH_QUEUE_LENGTH = 5;

    public PublishQueueLengthSupplier(ILogger logger) {
    }

    public int get() {
        return DEFAULT_PUBLISH_QUEUE_LENGTH;
    }
}
