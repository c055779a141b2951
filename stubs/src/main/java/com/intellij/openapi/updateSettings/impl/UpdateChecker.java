// Stand-in for the IDE platform's UpdateChecker: a listed version newer than an installed, enabled plugin's is an update.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginNode;
import com.intellij.ide.plugins.RepositoryHelper;
import com.intellij.openapi.extensions.PluginId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class UpdateChecker {
    private UpdateChecker() {
    }

    public static InternalPluginResults getInternalPluginUpdates() {
        Map<PluginId, IdeaPluginDescriptorImpl> installed = PluginManagerCore.INSTANCE.buildPluginIdMap();
        List<PluginDownloader> updates = new ArrayList<>();
        for (PluginNode node : RepositoryHelper.loadPlugins()) {
            IdeaPluginDescriptorImpl current = installed.get(node.getPluginId());
            // Disabled plugins are skipped entirely; the platform's PluginUpdates also lists
            // updates for disabled plugins on their own, which this one has no place for.
            if (current != null && current.isEnabled() && compareVersions(node.getVersion(), current.getVersion()) > 0) {
                updates.add(PluginDownloader.createDownloader(node, node.getRepositoryName(), null));
            }
        }
        return new InternalPluginResults(new PluginUpdates(updates));
    }

    /** Compares dot-separated versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String left, String right) {
        String[] a = String.valueOf(left).split("\\.");
        String[] b = String.valueOf(right).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int result = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public static final class InternalPluginResults {
        private final PluginUpdates pluginUpdates;

        InternalPluginResults(PluginUpdates pluginUpdates) {
            this.pluginUpdates = pluginUpdates;
        }

        public PluginUpdates getPluginUpdates() {
            return pluginUpdates;
        }
    }

    public static final class PluginUpdates {
        private final Collection<PluginDownloader> allEnabled;

        PluginUpdates(Collection<PluginDownloader> allEnabled) {
            this.allEnabled = allEnabled;
        }

        public Collection<PluginDownloader> getAllEnabled() {
            return allEnabled;
        }
    }
}
