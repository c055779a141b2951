/*
 * Exposes one shared, unmodifiable set of plugin ids through getInstance; the set is empty, so
 * getPluginIds yields no entries.
 */
package ru.obriro.plugin.data;

import java.util.Set;

public class PluginsToDisable {

    private static final PluginsToDisable INSTANCE = new PluginsToDisable();

    private final Set<String> pluginIds = Set.of();

    public static PluginsToDisable getInstance() {
        return INSTANCE;
    }

    private PluginsToDisable() { }

    public Set<String> getPluginIds() {
        return pluginIds;
    }

}
