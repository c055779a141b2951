// Stand-in for the IDE platform's PluginManagerSession: what one plugin manager session has pending.
package com.intellij.ide.plugins.newui;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PendingDynamicPluginInstall;
import com.intellij.openapi.extensions.PluginId;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginManagerSession {
    public final Map<PluginId, PendingDynamicPluginInstall> dynamicPluginsToInstall = new ConcurrentHashMap<>();
    public final Set<PluginId> installsInProgress = ConcurrentHashMap.newKeySet();
    public final Set<PluginId> updatesInProgress = ConcurrentHashMap.newKeySet();
    public final List<IdeaPluginDescriptorImpl> pluginsToRemoveOnCancel = new CopyOnWriteArrayList<>();
}
