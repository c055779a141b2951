// Stand-in for the audit server: takes the monitoring plugin's PUTs on 127.0.0.1 and prints each JSON record on a line.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts a loopback HTTP server, storing and printing each PUT body and answering other methods
 * with 405; port 0 takes a free port.
 */
public final class AuditServer implements AutoCloseable {
    private final HttpServer server;
    /** Every record received, as its JSON text. */
    public final List<String> records = new CopyOnWriteArrayList<>();

    public AuditServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean put = "PUT".equals(exchange.getRequestMethod());
            if (put) {
                records.add(body);
                System.out.println(body);
            }
            exchange.sendResponseHeaders(put ? 200 : 405, -1);
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Argument: the port. */
    public static void main(String[] args) throws IOException {
        AuditServer server = new AuditServer(Integer.parseInt(args[0]));
        System.out.println("Audit server on http://127.0.0.1:" + server.getPort() + "/");
    }
}
