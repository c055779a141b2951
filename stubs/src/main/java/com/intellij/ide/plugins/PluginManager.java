// Stand-in for the IDE platform's PluginManager.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManager {
    private PluginManager() {
    }

    public static boolean isPluginInstalled(PluginId pluginId) {
        return PluginManagerCore.isPluginInstalled(pluginId);
    }
}
