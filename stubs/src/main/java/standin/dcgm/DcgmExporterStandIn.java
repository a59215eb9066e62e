// Stand-in for a GPU's DCGM exporter: serves a Prometheus text file at /metrics over HTTP on loopback.
package standin.dcgm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Usage: {@code DcgmExporterStandIn <metrics.txt> [port]}. The file is read again on every scrape,
 * so editing it changes what the next scrape sees, as readings of a device do.
 */
public class DcgmExporterStandIn implements Closeable {

    private final HttpServer server;

    /**
     * Port 0 takes a free port.
     */
    public DcgmExporterStandIn(Path metricsFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, metricsFile));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: DcgmExporterStandIn <metrics.txt> [port]");
            System.exit(2);
        }
        DcgmExporterStandIn standIn = new DcgmExporterStandIn(Paths.get(args[0]),
                args.length > 1 ? Integer.parseInt(args[1]) : 9400);
        System.out.println("DCGM exporter stand-in on " + standIn.getUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Path metricsFile) throws IOException {
        try (HttpExchange request = exchange) {
            byte[] body;
            int status;
            if (!"GET".equals(request.getRequestMethod()) || !"/metrics".equals(request.getRequestURI().getPath())) {
                status = 404;
                body = "404 page not found\n".getBytes();
            } else {
                status = 200;
                body = Files.readAllBytes(metricsFile);
                request.getResponseHeaders().set("Content-Type", "text/plain; version=0.0.4; charset=utf-8");
            }
            System.out.println(request.getRequestMethod() + " " + request.getRequestURI() + " -> " + status);
            request.sendResponseHeaders(status, body.length);
            try (OutputStream out = request.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
