/*
 * Exposes one shared, unmodifiable set of plugin ids through getInstance; the set is empty, so
 * getPluginIds yields no entries.
 */
package ru.obriro.plugin.data;

import java.util.Set;

public class PluginsToUninstall {

    private static final PluginsToUninstall INSTANCE = new PluginsToUninstall();

    private final Set<String> pluginIds = Set.of();

    public static PluginsToUninstall getInstance() {
        return INSTANCE;
    }

    private PluginsToUninstall() { }

    public Set<String> getPluginIds() {
        return pluginIds;
    }

}
