// Stand-in for the plugin repository (marketplace): on 127.0.0.1 it lists the plugin zips of a folder at
// /plugins/list/ and serves them at /files/<name>.
package standin;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class PluginRepositoryServer implements AutoCloseable {
    private final HttpServer server;
    private final Path folder;

    public PluginRepositoryServer(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        // The query string is ignored, so this list does not filter by the build parameter the
        // marketplace takes on /plugins/list/: every plugin zip in the folder is listed, whichever
        // IDE build asks.
        if (path.equals("/plugins/list/")) {
            body = list("http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && Files.isRegularFile(folder.resolve(path.substring(7)))) {
            body = Files.readAllBytes(folder.resolve(path.substring(7)));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** One plugin element per zip of the folder, with the id, name and version of its plugin.xml. */
    private String list(String filesUrl) throws IOException {
        StringBuilder xml = new StringBuilder("<plugins>\n");
        try (Stream<Path> files = Files.list(folder)) {
            for (Path zip : files.filter(file -> file.toString().endsWith(".zip")).sorted().toList()) {
                IdeaPluginDescriptorImpl plugin = IdeaPluginDescriptorImpl.load(zip, false);
                if (plugin != null) {
                    // Each entry has only id, name, version and url. It lacks the build range and
                    // other fields the marketplace lists.
                    xml.append("  <plugin id=\"").append(plugin.getPluginId()).append("\" name=\"").append(plugin.getName())
                            .append("\" version=\"").append(plugin.getVersion()).append("\" url=\"").append(filesUrl)
                            .append(zip.getFileName()).append("\"/>\n");
                }
            }
        }
        return xml.append("</plugins>\n").toString();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Arguments: the folder of plugin zips and the port. */
    public static void main(String[] args) throws IOException {
        PluginRepositoryServer server = new PluginRepositoryServer(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("Plugin repository on http://127.0.0.1:" + server.getPort() + "/ serving " + args[0]);
    }
}
