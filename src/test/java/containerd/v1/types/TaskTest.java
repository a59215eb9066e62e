/*
 * Serializes a ListTasksResponse holding one Task.Process to bytes and parses it back. The test
 * checks that the process and the response's text form survive the round trip, and that the status
 * enum prints by name.
 */
package containerd.v1.types;

import com.google.protobuf.Timestamp;
import containerd.services.tasks.v1.TasksOuterClass.ListTasksResponse;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskTest {

    @Test
    void processRoundTripsThroughItsBytesInsideAListTasksResponse() throws Exception {
        Task.Process process = Task.Process.newBuilder()
                .setId("web-1")
                .setPid(4242)
                .setStatus(Task.Status.RUNNING)
                .setExitedAt(Timestamp.newBuilder().setSeconds(1700000000L).setNanos(5))
                .build();
        ListTasksResponse response = ListTasksResponse.newBuilder().addTasks(process).build();

        ListTasksResponse parsed = ListTasksResponse.parseFrom(response.toByteArray());

        // Protobuf message equality compares field values, so this also checks that the nested
        // Timestamp, including its 5 nanos, came back intact.
        assertEquals(process, parsed.getTasks(0));
        // the text form reads the embedded descriptors of Task and TasksOuterClass
        assertEquals(response.toString(), parsed.toString());
        assertTrue(parsed.toString().contains("status: RUNNING"));
    }
}
