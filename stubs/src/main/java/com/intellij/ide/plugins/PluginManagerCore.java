// Stand-in for the IDE platform's PluginManagerCore: the installed plugins.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public final class PluginManagerCore {
    public static final PluginManagerCore INSTANCE = new PluginManagerCore();
    private static volatile List<IdeaPluginDescriptorImpl> loadedPlugins = List.of();

    private PluginManagerCore() {
    }

    /** Host side: the plugins the host loaded from the class path. */
    public static void setLoadedPlugins(List<IdeaPluginDescriptorImpl> plugins) {
        loadedPlugins = List.copyOf(plugins);
    }

    /** The host's plugins, then a folder per plugin in the plugins folder, then the bundled ones in home/plugins. */
    static List<IdeaPluginDescriptorImpl> installed() {
        List<IdeaPluginDescriptorImpl> plugins = new ArrayList<>(loadedPlugins);
        plugins.addAll(scan(Path.of(PathManager.getPluginsPath()), false));
        plugins.addAll(scan(Path.of(PathManager.getHomePath(), "plugins"), true));
        return plugins;
    }

    private static List<IdeaPluginDescriptorImpl> scan(Path folder, boolean bundled) {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.list(folder)) {
            List<IdeaPluginDescriptorImpl> plugins = new ArrayList<>();
            for (Path path : paths.filter(Files::isDirectory).sorted().toList()) {
                plugins.add(IdeaPluginDescriptorImpl.load(path, bundled));
            }
            return plugins.stream().filter(Objects::nonNull).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Every call rescans both plugin folders from disk, so a plugin unzipped or deleted shows at
     * once; the IntelliJ Platform answers from the plugin set it built at startup.
     */
    public static IdeaPluginDescriptor[] getPlugins() {
        return installed().toArray(new IdeaPluginDescriptor[0]);
    }

    public static IdeaPluginDescriptor getPlugin(PluginId pluginId) {
        return INSTANCE.buildPluginIdMap().get(pluginId);
    }

    public static boolean isPluginInstalled(PluginId pluginId) {
        return getPlugin(pluginId) != null;
    }

    public Map<PluginId, IdeaPluginDescriptorImpl> buildPluginIdMap() {
        Map<PluginId, IdeaPluginDescriptorImpl> map = new LinkedHashMap<>();
        installed().forEach(plugin -> map.putIfAbsent(plugin.getPluginId(), plugin));
        return map;
    }
}
