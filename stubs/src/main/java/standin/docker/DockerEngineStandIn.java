// Stand-in for the Docker engine: answers the engine API calls the agent makes, over a unix socket or TCP on loopback, from a JSON file of containers.
package standin.docker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.URLDecoder;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: {@code DockerEngineStandIn <containers.json> <socket file | tcp port>}. The file holds
 * {@code info} (the answer to GET /info), {@code images} (image name to its inspect object) and
 * {@code containers}, each in the engine's inspect form (GET /containers/{id}/json) with two more
 * keys, {@code Top} (GET .../top) and {@code Stats} (GET .../stats). The listing, the container
 * counts of /info and the "read" time of a stats sample are worked out from them. Replies are
 * HTTP/1.0, the connection closes after each one, and errors carry a JSON message as the engine's
 * do.
 */
public class DockerEngineStandIn implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final JsonNode engine;
    private final ServerSocketChannel server;
    private final Path socketFile;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "docker-engine-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private DockerEngineStandIn(Path containersFile, ServerSocketChannel server, Path socketFile) throws IOException {
        this.engine = MAPPER.readTree(containersFile.toFile());
        this.server = server;
        this.socketFile = socketFile;
        workers.execute(this::acceptLoop);
    }

    public static DockerEngineStandIn onUnixSocket(Path containersFile, Path socketFile) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socketFile));
        return new DockerEngineStandIn(containersFile, server, socketFile);
    }

    /**
     * Port 0 takes a free port.
     */
    public static DockerEngineStandIn onTcp(Path containersFile, int port) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return new DockerEngineStandIn(containersFile, server, null);
    }

    public int getPort() throws IOException {
        return ((InetSocketAddress) server.getLocalAddress()).getPort();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: DockerEngineStandIn <containers.json> <socket file | tcp port>");
            System.exit(2);
        }
        Path file = Paths.get(args[0]);
        DockerEngineStandIn standIn;
        if (args[1].matches("\\d+")) {
            standIn = onTcp(file, Integer.parseInt(args[1]));
            System.out.println("Docker engine stand-in on tcp://127.0.0.1:" + standIn.getPort());
        } else {
            standIn = onUnixSocket(file, Paths.get(args[1]).toAbsolutePath());
            System.out.println("Docker engine stand-in on unix://" + Paths.get(args[1]).toAbsolutePath());
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                standIn.close();
            } catch (IOException e) {
                // leaving anyway
            }
        }));
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        server.close();
        workers.shutdownNow();
        if (socketFile != null) {
            Files.deleteIfExists(socketFile);
        }
    }

    private void acceptLoop() {
        while (server.isOpen()) {
            try {
                SocketChannel connection = server.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException | RuntimeException e) {
                return;
            }
        }
    }

    private void serve(SocketChannel connection) {
        try (SocketChannel channel = connection) {
            InputStream in = new BufferedInputStream(Channels.newInputStream(channel));
            String[] requestLine = readLine(in).split(" ");
            // the agent ends its request with CRLF LF, Feign with the usual headers and CRLF CRLF
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            Reply reply = requestLine.length == 3 ? answer(requestLine[0], requestLine[1])
                    : new Reply(400, "Bad Request", message("bad request line"));
            System.out.println(String.join(" ", requestLine) + " -> " + reply.status);
            write(Channels.newOutputStream(channel), reply);
        } catch (IOException e) {
            System.out.println("connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        byte[] body = MAPPER.writeValueAsBytes(reply.body);
        String head = "HTTP/1.0 " + reply.status + " " + reply.reason + "\r\n"
                + "Content-Type: application/json\r\n"
                + "Content-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    Reply answer(String method, String target) {
        // Every method other than GET gets 405 here, while the engine also answers POST and DELETE
        // routes such as container create, start and removal.
        if (!"GET".equals(method)) {
            return new Reply(405, "Method Not Allowed", message("method " + method + " is not answered"));
        }
        int query = target.indexOf('?');
        String path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), StandardCharsets.UTF_8);
        String queryString = query < 0 ? "" : target.substring(query + 1);
        // Paths are matched without an API version prefix, so a path such as /vX.Y/info gets 404
        // here, while the engine accepts versioned paths.
        if (path.equals("/info")) {
            return ok(info());
        }
        if (path.equals("/containers/json")) {
            return ok(listing(queryString.matches("(.*&)?all=(1|true)(&.*)?")));
        }
        if (path.startsWith("/images/") && path.endsWith("/json")) {
            String name = path.substring("/images/".length(), path.length() - "/json".length());
            JsonNode image = findImage(name);
            return image == null ? notFound("No such image: " + name) : ok(image);
        }
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("containers")) {
            JsonNode container = findContainer(parts[2]);
            if (container == null) {
                return notFound("No such container: " + parts[2]);
            }
            switch (parts[3]) {
                case "json":
                    return ok(((ObjectNode) container.deepCopy()).without(List.of("Top", "Stats")));
                case "top":
                    if (!isRunning(container)) {
                        return new Reply(409, "Conflict", message("Container " + container.path("Id").asText()
                                + " is not running"));
                    }
                    // The ps_args parameter the engine passes to ps is ignored here; the Top
                    // object from the file is returned as it is.
                    return ok(container.path("Top"));
                // The engine streams stats samples unless stream=false is asked; here exactly one
                // sample is returned and the connection closes.
                case "stats":
                    ObjectNode stats = container.path("Stats").isObject() ? container.path("Stats").deepCopy()
                            : MAPPER.createObjectNode();
                    stats.put("read", Instant.now().toString());
                    stats.put("id", container.path("Id").asText());
                    stats.put("name", container.path("Name").asText());
                    return ok(stats);
                default:
                    break;
            }
        }
        return notFound("page not found");
    }

    private JsonNode info() {
        ObjectNode info = engine.path("info").isObject() ? engine.path("info").deepCopy() : MAPPER.createObjectNode();
        int running = 0;
        for (JsonNode container : engine.path("containers")) {
            running += isRunning(container) ? 1 : 0;
        }
        info.put("Containers", engine.path("containers").size());
        info.put("ContainersRunning", running);
        // Paused containers count as stopped here, while the engine reports them apart in
        // ContainersPaused.
        info.put("ContainersStopped", engine.path("containers").size() - running);
        info.put("Images", engine.path("images").size());
        return info;
    }

    /**
     * As the engine does, only running containers are listed unless all=1 is asked.
     */
    private JsonNode listing(boolean all) {
        ArrayNode list = MAPPER.createArrayNode();
        for (JsonNode container : engine.path("containers")) {
            if (!all && !isRunning(container)) {
                continue;
            }
            ObjectNode entry = list.addObject();
            entry.put("Id", container.path("Id").asText());
            entry.putArray("Names").add(container.path("Name").asText());
            entry.put("Image", container.path("Config").path("Image").asText());
            entry.put("ImageID", container.path("Image").asText());
            entry.put("State", container.path("State").path("Status").asText());
            // The engine puts uptimes and exit times into Status, such as "Up 5 minutes"; here it
            // is only "Up" or "Exited (code)".
            entry.put("Status", isRunning(container) ? "Up" : "Exited (" + container.path("State").path("ExitCode").asInt() + ")");
            entry.set("Labels", container.path("Config").path("Labels").isObject()
                    ? container.path("Config").path("Labels") : MAPPER.createObjectNode());
        }
        return list;
    }

    /**
     * By full id, by name (with or without its leading slash) or by an id prefix that only one
     * container has.
     */
    private JsonNode findContainer(String idOrName) {
        List<JsonNode> byPrefix = new ArrayList<>();
        for (JsonNode container : engine.path("containers")) {
            String id = container.path("Id").asText();
            String name = container.path("Name").asText();
            if (id.equals(idOrName) || name.equals(idOrName) || name.equals("/" + idOrName)) {
                return container;
            }
            if (!idOrName.isEmpty() && id.startsWith(idOrName)) {
                byPrefix.add(container);
            }
        }
        return byPrefix.size() == 1 ? byPrefix.get(0) : null;
    }

    private JsonNode findImage(String nameOrId) {
        // Names must match a key exactly and ids only in full, while the engine also takes a name
        // without a tag as its latest tag and accepts short ids.
        JsonNode image = engine.path("images").get(nameOrId);
        if (image == null) {
            for (JsonNode candidate : engine.path("images")) {
                if (candidate.path("Id").asText().equals(nameOrId)) {
                    return candidate;
                }
            }
        }
        return image;
    }

    private static boolean isRunning(JsonNode container) {
        return "running".equals(container.path("State").path("Status").asText());
    }

    private static Reply ok(JsonNode body) {
        return new Reply(200, "OK", body);
    }

    private static Reply notFound(String text) {
        return new Reply(404, "Not Found", message(text));
    }

    private static JsonNode message(String text) {
        return MAPPER.createObjectNode().put("message", text);
    }

    static final class Reply {
        final int status;
        final String reason;
        final JsonNode body;

        Reply(int status, String reason, JsonNode body) {
            this.status = status;
            this.reason = reason;
            this.body = body;
        }
    }
}
