/*
 * Builds sets of marker substrings that identify one plugin's pending install, and tests startup
 * commands and file names against them. Markers come from the plugin id and from the file name of
 * its path, both with and without a .zip or .jar suffix. For an existing file they also come from
 * a marketplace download name and the zip's root entry name. Command and file matching uses plain
 * substring containment, while isBlacklisted compares ids exactly.
 */
package ru.obriro.plugin.eventSubscribe;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PluginInstallMarkers {
    private static final Logger log = LoggerFactory.getLogger(PluginInstallMarkers.class);

    private PluginInstallMarkers() {
    }

    /**
     * Collects substrings that may identify pending plugin artifacts
     * in startup action commands or on-disk zip snapshots.
     */
    @NotNull
    public static Set<String> collectInstallMarkers(@NotNull IdeaPluginDescriptor descriptor) {
        return collectMarkers(descriptor.getPluginId().getIdString(), descriptor.getPluginPath());
    }

    @NotNull
    public static Set<String> collectMarkers(@NotNull String pluginIdStr, @Nullable Path path) {
        // The id is always added, so the result is never empty; a null path yields only the id.
        Set<String> markers = new HashSet<>();
        markers.add(pluginIdStr);
        if (path != null) {
            addPathMarkers(markers, path);
            addZipMarkers(markers, path);
        }
        return markers;
    }

    public static void addPathMarkers(@NotNull Set<String> markers, @NotNull Path path) {
        Path fileName = path.getFileName();
        // getFileName returns null for a root path, which has no name to add.
        if (fileName == null) {
            return;
        }

        String fileNameStr = fileName.toString();
        markers.add(fileNameStr);
        // Example: "foo-1.2.zip" adds both "foo-1.2.zip" and "foo-1.2"; these suffix checks are
        // case-sensitive, unlike the one in addZipMarkers.
        if (fileNameStr.endsWith(".zip")) {
            markers.add(fileNameStr.substring(0, fileNameStr.length() - 4));
        }
        if (fileNameStr.endsWith(".jar")) {
            markers.add(fileNameStr.substring(0, fileNameStr.length() - 4));
        }
    }

    public static void addZipMarkers(@NotNull Set<String> markers, @NotNull Path zipPath) {
        // A missing path or a directory adds nothing, so rootEntryName is only called on a regular
        // file.
        if (!Files.isRegularFile(zipPath)) {
            return;
        }

        String fileName = zipPath.getFileName().toString();
        // A marketplace download is marked by its own file name, so that other pending downloads
        // stay untouched.
        if (fileName.startsWith("marketplace")) {
            markers.add(fileName);
        }
        if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            try {
                // If the top-level entry cannot be read, the failure is logged at debug level and
                // the markers already added stay in place.
                markers.add(PluginInstaller.rootEntryName(zipPath));
            } catch (IOException e) {
                log.debug("Could not resolve root entry for {}", zipPath, e);
            }
        }
    }

    /**
     * Determines whether a startup command is responsible for installing
     * the plugin identified by the provided markers.
     */
    public static boolean isInstallCommandForPlugin(@NotNull StartupActionScriptManager.ActionCommand command,
            @NotNull Set<String> markers) {
        // Unzip and copy commands are checked first by source path and then by their full text;
        // any other command type is matched on its text alone.
        if (command instanceof StartupActionScriptManager.UnzipCommand unzipCommand) {
            return matchesAnyMarker(unzipCommand.getSource(), markers)
                    || matchesAnyMarker(unzipCommand.toString(), markers);
        }
        if (command instanceof StartupActionScriptManager.CopyCommand copyCommand) {
            return matchesAnyMarker(copyCommand.getSource(), markers)
                    || matchesAnyMarker(copyCommand.toString(), markers);
        }
        return matchesAnyMarker(command.toString(), markers);
    }

    public static boolean matchesAnyMarker(@NotNull String value, @NotNull Set<String> markers) {
        for (String marker : markers) {
            // Blank markers are skipped because a blank string is contained in almost any value. A
            // short marker such as a plugin id still matches every longer value that contains it.
            if (!marker.isBlank() && value.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlacklisted(@NotNull PluginId pluginId, @NotNull Iterable<String> blackList) {
        String pluginIdStr = pluginId.getIdString();
        for (String blackListedPluginId : blackList) {
            // This is an exact, case-sensitive comparison, unlike the substring matching used for
            // markers, and a null entry never matches.
            if (pluginIdStr.equals(blackListedPluginId)) {
                return true;
            }
        }
        return false;
    }
}
