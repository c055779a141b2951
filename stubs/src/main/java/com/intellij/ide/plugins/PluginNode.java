// Stand-in for the IDE platform's PluginNode: a plugin listed by the plugin repository.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

public final class PluginNode implements IdeaPluginDescriptor {
    private final PluginId pluginId;
    private final String name;
    private final String version;
    private final String downloadUrl;
    private final String repositoryName;

    public PluginNode(PluginId pluginId, String name, String version, String downloadUrl, String repositoryName) {
        this.pluginId = pluginId;
        this.name = name;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.repositoryName = repositoryName;
    }

    @Override
    public PluginId getPluginId() {
        return pluginId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public Path getPluginPath() {
        return null;
    }

    @Override
    public boolean isBundled() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getRepositoryName() {
        return repositoryName;
    }
}
