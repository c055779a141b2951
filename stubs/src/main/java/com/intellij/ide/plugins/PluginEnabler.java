// Stand-in for the IDE platform's PluginEnabler: a disabled plugin is a line in config/disabled_plugins.txt.
package com.intellij.ide.plugins;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public class PluginEnabler {
    public static final PluginEnabler HEADLESS = new PluginEnabler();

    /**
     * Always HEADLESS here, so enabling or disabling only edits disabled_plugins.txt; in the
     * IntelliJ Platform the IDE's enabler can also load or unload a plugin without a restart.
     */
    public static PluginEnabler getInstance() {
        return HEADLESS;
    }

    private static Path file() {
        return PathManager.getConfigDir().resolve("disabled_plugins.txt");
    }

    private static Set<String> disabled() {
        try {
            return Files.exists(file()) ? new LinkedHashSet<>(Files.readAllLines(file())) : new LinkedHashSet<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isDisabled(PluginId pluginId) {
        return disabled().contains(pluginId.getIdString());
    }

    public boolean enableById(Set<PluginId> pluginIds) {
        return update(pluginIds, false);
    }

    public boolean disableById(Set<PluginId> pluginIds) {
        return update(pluginIds, true);
    }

    private static synchronized boolean update(Set<PluginId> pluginIds, boolean disable) {
        Set<String> disabled = disabled();
        for (PluginId pluginId : pluginIds) {
            if (disable) {
                disabled.add(pluginId.getIdString());
            } else {
                disabled.remove(pluginId.getIdString());
            }
        }
        try {
            Files.createDirectories(file().getParent());
            Files.write(file(), disabled);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
