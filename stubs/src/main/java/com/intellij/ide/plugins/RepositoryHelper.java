// Stand-in for the IDE platform's RepositoryHelper: reads the plugin list of the marketplace host.
package com.intellij.ide.plugins;

import com.intellij.ide.plugins.marketplace.utils.MarketplaceUrls;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.util.xml.dom.XmlDomReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Set;

public final class RepositoryHelper {
    private static final Logger LOG = Logger.getInstance(RepositoryHelper.class);

    private RepositoryHelper() {
    }

    public static List<PluginNode> loadPlugins(Set<PluginId> pluginIds) {
        return loadPlugins().stream().filter(node -> pluginIds.contains(node.getPluginId())).toList();
    }

    /** Every plugin that &lt;host&gt;/plugins/list/ gives for this build; empty when the list cannot be read. */
    public static List<PluginNode> loadPlugins() {
        String host = MarketplaceUrls.getPluginManagerUrl();
        String url = host + "/plugins/list/?build=" + ApplicationInfo.getInstance().getBuild().asString();
        try (InputStream in = URI.create(url).toURL().openStream()) {
            return XmlDomReader.readXmlAsModel(in).children("plugin").stream()
                    .map(plugin -> new PluginNode(PluginId.getId(plugin.getAttributeValue("id")), plugin.getAttributeValue("name"),
                            plugin.getAttributeValue("version"), plugin.getAttributeValue("url"), host))
                    .toList();
        } catch (IOException | RuntimeException e) {
            // Any failure ends in a warning and an empty list here, whereas the platform's
            // loadPlugins throws IOException to its caller.
            LOG.warn("Cannot read the plugin list " + url, e);
            return List.of();
        }
    }
}
