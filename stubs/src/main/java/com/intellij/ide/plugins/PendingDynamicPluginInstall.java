// Stand-in for the IDE platform's PendingDynamicPluginInstall: a downloaded plugin waiting to be installed.
package com.intellij.ide.plugins;

import java.nio.file.Path;

public final class PendingDynamicPluginInstall {
    private final Path file;
    private final IdeaPluginDescriptorImpl pluginDescriptor;

    public PendingDynamicPluginInstall(Path file, IdeaPluginDescriptorImpl pluginDescriptor) {
        this.file = file;
        this.pluginDescriptor = pluginDescriptor;
    }

    public Path getFile() {
        return file;
    }

    public IdeaPluginDescriptorImpl getPluginDescriptor() {
        return pluginDescriptor;
    }
}
