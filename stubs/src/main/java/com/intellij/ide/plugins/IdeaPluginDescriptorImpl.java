// Stand-in for the IDE platform's IdeaPluginDescriptorImpl: a plugin as its META-INF/plugin.xml describes it.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import com.intellij.util.xml.dom.XmlDomReader;
import com.intellij.util.xml.dom.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
    private final XmlElement xml;
    private final Path path;
    private final boolean bundled;
    private final PluginId pluginId;
    /** Host side: the class loader of a plugin the host loaded, else null. */
    public volatile ClassLoader classLoader;

    public IdeaPluginDescriptorImpl(XmlElement xml, Path path, boolean bundled) {
        this.xml = xml;
        this.path = path;
        this.bundled = bundled;
        this.pluginId = PluginId.getId(text("id"));
    }

    /**
     * Host side: reads META-INF/plugin.xml of a plugin folder, or of a jar or zip (at its root or in its
     * root folder). Null when there is none.
     */
    public static IdeaPluginDescriptorImpl load(Path path, boolean bundled) throws IOException {
        if (Files.isDirectory(path)) {
            Path file = path.resolve("META-INF/plugin.xml");
            if (!Files.isRegularFile(file)) {
                return null;
            }
            try (InputStream in = Files.newInputStream(file)) {
                // Parses this one plugin.xml only; the platform also merges in xi:include and
                // depends config files.
                return new IdeaPluginDescriptorImpl(XmlDomReader.readXmlAsModel(in), path, bundled);
            }
        }
        try (ZipFile zip = new ZipFile(path.toFile())) {
            ZipEntry entry = zip.stream()
                    .filter(e -> e.getName().matches("([^/]+/)?META-INF/plugin\\.xml"))
                    .findFirst().orElse(null);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return new IdeaPluginDescriptorImpl(XmlDomReader.readXmlAsModel(in), path, bundled);
            }
        }
    }

    private String text(String child) {
        XmlElement element = xml.getChild(child);
        return element == null || element.getContent() == null ? null : element.getContent().trim();
    }

    /** Host side: the registrations the plugin declares. */
    public XmlElement getDescriptorXml() {
        return xml;
    }

    @Override
    public PluginId getPluginId() {
        return pluginId;
    }

    @Override
    public String getName() {
        return text("name") == null ? pluginId.getIdString() : text("name");
    }

    @Override
    public String getVersion() {
        return text("version");
    }

    @Override
    public Path getPluginPath() {
        return path;
    }

    @Override
    public boolean isBundled() {
        return bundled;
    }

    @Override
    public boolean isEnabled() {
        // Asks the headless enabler on every call, whereas the platform's descriptor keeps an
        // enabled flag that is set when plugins load.
        return !PluginEnabler.HEADLESS.isDisabled(pluginId);
    }

    /** The plugin.xml attribute require-restart="true" keeps the plugin from being unloaded on the fly. */
    boolean requiresRestart() {
        return "true".equals(xml.getAttributeValue("require-restart"));
    }

    @Override
    public String toString() {
        return pluginId + " " + getVersion();
    }
}
