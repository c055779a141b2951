/*
 * Exposes one shared, unmodifiable set of two plugin id strings through getInstance; the private
 * constructor keeps the eager static instance the only one.
 */
package ru.obriro.plugin.data;

import java.util.Set;

public class PluginsToInstall {

    private static final PluginsToInstall INSTANCE = new PluginsToInstall();

    private final Set<String> pluginIds = Set.of(
            "com.obriro.toggle",
            "com.obriro.monitoring"
    );

    public static PluginsToInstall getInstance() {
        return INSTANCE;
    }

    private PluginsToInstall() { }

    public Set<String> getPluginIds() {
        return pluginIds;
    }

}
