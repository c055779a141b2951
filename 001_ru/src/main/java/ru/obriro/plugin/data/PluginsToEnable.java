/*
 * Exposes one shared, unmodifiable set of plugin ids through getInstance; the set is empty, so
 * callers get no entries.
 */
package ru.obriro.plugin.data;

import java.util.Set;

public class PluginsToEnable {

    private static final PluginsToEnable INSTANCE = new PluginsToEnable();

    private final Set<String> pluginIds = Set.of();

    public static PluginsToEnable getInstance() {
        return INSTANCE;
    }

    private PluginsToEnable() { }

    public Set<String> getPluginIds() {
        return pluginIds;
    }

}
