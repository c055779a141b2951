// Stand-in for the IDE platform's PluginDownloader: downloads a listed plugin into the startup script folder.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.ide.plugins.PluginNode;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.BuildNumber;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class PluginDownloader {
    private final PluginNode node;
    private Path filePath;

    private PluginDownloader(PluginNode node) {
        this.node = node;
    }

    public static PluginDownloader createDownloader(PluginNode node, String repositoryName, BuildNumber buildNumber) {
        // The repository name and build number are ignored here; the platform uses them.
        return new PluginDownloader(node);
    }

    public PluginId getId() {
        return node.getPluginId();
    }

    public boolean prepareToInstall(ProgressIndicator indicator) throws IOException {
        String url = node.getDownloadUrl();
        Path target = PathManager.getStartupScriptDir().resolve(url.substring(url.lastIndexOf('/') + 1));
        Files.createDirectories(target.getParent());
        try (InputStream in = URI.create(url).toURL().openStream()) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        filePath = target;
        // Always true once the copy succeeds, while the platform's version can return false, such
        // as for an incompatible plugin.
        return true;
    }

    public Path getFilePath() {
        return filePath;
    }
}
