// Stand-in for the IDE platform's IdeaPluginDescriptor.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

public interface IdeaPluginDescriptor {
    PluginId getPluginId();

    String getName();

    String getVersion();

    Path getPluginPath();

    boolean isBundled();

    boolean isEnabled();
}
