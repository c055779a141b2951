/*
 * Pins down how install markers are gathered and matched. collectMarkers builds a set from the
 * plugin id and the downloaded file. isInstallCommandForPlugin and matchesAnyMarker test startup
 * script commands against that set by case-sensitive substring, and isBlacklisted compares ids
 * exactly.
 */
package ru.obriro.plugin.eventSubscribe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.IdeFixture;

class PluginInstallMarkersTest {

    @Test
    void markersOfAZipAreIdNameStemAndRootEntry(@TempDir Path dir) throws Exception {
        // The zip is renamed so its file name no longer holds the plugin id; the markers are then
        // the given id, the file name, the name without .zip and the zip's root entry my.plugin.
        Path zip = Files.move(IdeFixture.pluginZip(dir, "my.plugin", "1.0"), dir.resolve("download-42.zip"));
        assertEquals(Set.of("some.id", "download-42.zip", "download-42", "my.plugin"), PluginInstallMarkers.collectMarkers("some.id", zip));
        // A null file gives only the id.
        assertEquals(Set.of("some.id"), PluginInstallMarkers.collectMarkers("some.id", null));
        // a missing file gives its name markers only
        assertEquals(Set.of("some.id", "gone.jar", "gone"), PluginInstallMarkers.collectMarkers("some.id", dir.resolve("gone.jar")));
    }

    @Test
    void upperCaseZipKeepsItsStemButStillGivesTheRootEntry(@TempDir Path dir) throws Exception {
        // Only a lower-case .zip ending is cut off, so marketplace-X.ZIP gives no stem, yet the
        // archive is still opened for its root entry.
        Path zip = Files.move(IdeFixture.pluginZip(dir, "my.plugin", "1.0"), dir.resolve("marketplace-X.ZIP"));
        assertEquals(Set.of("id", "marketplace-X.ZIP", "my.plugin"), PluginInstallMarkers.collectMarkers("id", zip));
    }

    @Test
    void commandsMatchBySourceOrText() {
        Set<String> markers = Set.of("my.plugin");
        // The unzip matches through its source path, the copy through its target name
        // my.plugin.jar and the delete through its path; /plugins/other holds no marker.
        assertTrue(PluginInstallMarkers.isInstallCommandForPlugin(
                new StartupActionScriptManager.UnzipCommand(Path.of("/tmp/my.plugin-1.zip"), Path.of("/plugins")), markers));
        assertTrue(PluginInstallMarkers.isInstallCommandForPlugin(
                new StartupActionScriptManager.CopyCommand(Path.of("/tmp/x.jar"), Path.of("/plugins/my.plugin.jar")), markers));
        assertTrue(PluginInstallMarkers.isInstallCommandForPlugin(
                new StartupActionScriptManager.DeleteCommand(Path.of("/plugins/my.plugin")), markers));
        assertFalse(PluginInstallMarkers.isInstallCommandForPlugin(
                new StartupActionScriptManager.DeleteCommand(Path.of("/plugins/other")), markers));
    }

    @Test
    void blankMarkersNeverMatchAndMatchingIsCaseSensitive() {
        // Blank markers are skipped, since the empty string is a substring of every text and would
        // match everything.
        assertFalse(PluginInstallMarkers.matchesAnyMarker("anything", Set.of("", " ")));
        assertFalse(PluginInstallMarkers.matchesAnyMarker("My.Plugin.zip", Set.of("my.plugin")));
        assertTrue(PluginInstallMarkers.matchesAnyMarker("a-my.plugin.zip", Set.of("", "my.plugin")));
    }

    @Test
    void blacklistIsAnExactMatchOfTheId() {
        List<String> blackList = List.of("monokai-pro");
        // The id must equal a listed entry as a whole, so a longer id or one that differs only in
        // case is not blacklisted.
        assertTrue(PluginInstallMarkers.isBlacklisted(PluginId.getId("monokai-pro"), blackList));
        assertFalse(PluginInstallMarkers.isBlacklisted(PluginId.getId("monokai-pro-dark"), blackList));
        assertFalse(PluginInstallMarkers.isBlacklisted(PluginId.getId("Monokai-Pro"), blackList));
    }
}
