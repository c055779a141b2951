/*
 * The constructor sets global system properties and static hooks, so only one fixture at a time
 * can own the IDE paths, exit hook and dialog answers in a JVM. start clears the exit list before
 * launching. records parses each raw audit body as JSON and keeps those whose code field matches.
 * close exits the IDE only if no exit was recorded.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.ui.Messages;

import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

/**
 * Temporary IDE folders, the audit server on a free loopback port, and starts of the stand-in IDE with the
 * plugins of this build (their target/classes). Dialogs answer CANCEL unless a test sets another answer.
 */
public final class IdeFixture implements AutoCloseable {
    private static final ObjectMapper JSON = new ObjectMapper();
    public final Path root;
    public final Path config;
    public final Path system;
    public final Path plugins;
    public final Path home;
    public final AuditServer audit;
    /** One entry per exit of the IDE: true for a restart. */
    public final List<Boolean> exits = new CopyOnWriteArrayList<>();
    public IdeMain ide;

    public IdeFixture() throws IOException {
        root = Files.createTempDirectory("stand-in-ide");
        config = root.resolve("config");
        system = root.resolve("system");
        plugins = root.resolve("plugins");
        home = root.resolve("home");
        System.setProperty("idea.config.path", config.toString());
        System.setProperty("idea.system.path", system.toString());
        System.setProperty("idea.plugins.path", plugins.toString());
        System.setProperty("idea.home.path", home.toString());
        audit = new AuditServer(0);
        System.setProperty("obriro.monitoring.url", "http://127.0.0.1:" + audit.getPort() + "/audit");
        // no plugin repository unless a test starts one: the audit server refuses the list
        System.setProperty("idea.plugins.host", "http://127.0.0.1:" + audit.getPort() + "/no-repository");
        Application.onExit = exits::add;
        Messages.testAnswer = Messages.CANCEL;
        Messages.shown.clear();
        Notifications.Bus.shown.clear();
    }

    /** Modules: "001_ru" and/or "002_plugin". */
    public IdeMain start(Path project, String... modules) throws Exception {
        exits.clear();
        ide = IdeMain.start(Arrays.stream(modules).map(module -> Path.of("..", module, "target", "classes")).toList(), project);
        return ide;
    }

    public Path startupScriptDir() {
        return system.resolve("plugins");
    }

    public List<JsonNode> records(String code) {
        return audit.records.stream().map(IdeFixture::parse).filter(record -> record.path("code").asText().equals(code)).toList();
    }

    /** The first record of the code that matches, waiting up to 20 s for it. */
    public JsonNode awaitRecord(String code, Predicate<JsonNode> filter) {
        await(() -> records(code).stream().anyMatch(filter));
        return records(code).stream().filter(filter).findFirst().orElseThrow();
    }

    public JsonNode awaitRecord(String code) {
        return awaitRecord(code, record -> true);
    }

    /** Lets the event thread and the pooled tasks queued by now finish. */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> {
            });
            Thread.sleep(300);
        }
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static JsonNode parse(String json) {
        try {
            return JSON.readTree(json);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String pluginXml(String id, String version) {
        return "<idea-plugin><id>" + id + "</id><name>" + id + " plugin</name><version>" + version + "</version></idea-plugin>";
    }

    /** A plugin zip &lt;id&gt;-&lt;version&gt;.zip whose root folder is the id. */
    public static Path pluginZip(Path folder, String id, String version) throws IOException {
        Files.createDirectories(folder);
        Path zip = folder.resolve(id + "-" + version + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(id + "/META-INF/plugin.xml"));
            out.write(pluginXml(id, version).getBytes());
            out.closeEntry();
        }
        return zip;
    }

    /** An installed plugin: a folder named after the id in the plugins folder (or bundled ones under home). */
    public static Path pluginFolder(Path pluginsDir, String id, String version) throws IOException {
        Path descriptor = pluginsDir.resolve(id).resolve("META-INF/plugin.xml");
        Files.createDirectories(descriptor.getParent());
        Files.writeString(descriptor, pluginXml(id, version));
        return descriptor.getParent().getParent();
    }

    /** Exits the running IDE and closes the windows left open. */
    @Override
    public void close() throws Exception {
        if (ide != null && exits.isEmpty()) {
            ide.application.exit();
        }
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        audit.close();
    }
}
