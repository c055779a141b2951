// Stand-in for the IDE platform's PathManager: the folders come from the idea.*.path system properties.
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
    private PathManager() {
    }

    private static String path(String property, String folder) {
        // Without the property, this falls back to a folder under the user's home, while the
        // platform picks its own default for each OS.
        return System.getProperty(property, System.getProperty("user.home") + "/.stand-in-ide/" + folder);
    }

    public static String getHomePath() {
        return path("idea.home.path", "home");
    }

    public static String getConfigPath() {
        return path("idea.config.path", "config");
    }

    public static Path getConfigDir() {
        return Path.of(getConfigPath());
    }

    public static String getSystemPath() {
        return path("idea.system.path", "system");
    }

    public static String getPluginsPath() {
        return path("idea.plugins.path", "plugins");
    }

    /** Holds action.script, the commands the IDE carries out at its next start. */
    public static Path getStartupScriptDir() {
        return Path.of(getSystemPath(), "plugins");
    }
}
