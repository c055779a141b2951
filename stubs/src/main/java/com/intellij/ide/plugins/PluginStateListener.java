// Stand-in for the IDE platform's PluginStateListener.
package com.intellij.ide.plugins;

public interface PluginStateListener {
    void install(IdeaPluginDescriptor descriptor);

    default void uninstall(IdeaPluginDescriptor descriptor) {
    }
}
