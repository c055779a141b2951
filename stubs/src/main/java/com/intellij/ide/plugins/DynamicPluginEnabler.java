// Stand-in for the IDE platform's DynamicPluginEnabler: the user's enabling and disabling of plugins.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class DynamicPluginEnabler {
    private static final Topic<PluginEnableStateChangedListener> TOPIC =
            Topic.create("Plugin enable state changes", PluginEnableStateChangedListener.class);

    private DynamicPluginEnabler() {
    }

    public static void addPluginStateChangedListener(PluginEnableStateChangedListener listener) {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(TOPIC, listener);
    }

    /** Host side: the user enables or disables plugins in the plugin manager. */
    public static void setEnabledByUser(List<IdeaPluginDescriptor> descriptors, boolean enable) {
        Set<com.intellij.openapi.extensions.PluginId> ids =
                descriptors.stream().map(IdeaPluginDescriptor::getPluginId).collect(Collectors.toSet());
        if (enable) {
            // Only records the state; unlike the platform, no plugin is loaded or unloaded on the
            // fly.
            PluginEnabler.HEADLESS.enableById(ids);
        } else {
            PluginEnabler.HEADLESS.disableById(ids);
        }
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).stateChanged(descriptors, enable);
    }
}
