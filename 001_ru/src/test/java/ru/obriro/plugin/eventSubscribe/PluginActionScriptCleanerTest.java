/*
 * Checks that removeInstallCommandsFromFile rewrites a saved startup action script without the
 * commands that match any marker. Unmatched commands keep their order, a script with no match is
 * not rewritten at all, and a script left with no commands is deleted rather than saved empty.
 */
package ru.obriro.plugin.eventSubscribe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.ide.startup.StartupActionScriptManager.DeleteCommand;
import com.intellij.ide.startup.StartupActionScriptManager.UnzipCommand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginActionScriptCleanerTest {

    /**
     * Reloads the script through StartupActionScriptManager and turns each command into its
     * toString text, so the asserts compare lines such as delete /p/a.
     */
    private static List<String> texts(Path script) throws Exception {
        return StartupActionScriptManager.loadActionScript(script).stream().map(Object::toString).toList();
    }

    @Test
    void onlyTheMatchingCommandsLeaveAndTheOthersKeepTheirOrder(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("action.script");
        StartupActionScriptManager.saveActionScript(List.of(new DeleteCommand(Path.of("/p/a")),
                new UnzipCommand(Path.of("/s/bad-1.zip"), Path.of("/p")), new DeleteCommand(Path.of("/p/c"))), script);

        // The marker bad occurs in the unzip source /s/bad-1.zip and in neither delete path, so
        // only the middle command goes.
        PluginActionScriptCleaner.removeInstallCommandsFromFile(script, Set.of("bad"));

        assertEquals(List.of("delete /p/a", "delete /p/c"), texts(script));
    }

    @Test
    void noMatchLeavesTheFileAsItWasAndAllMatchingRemovesIt(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("action.script");
        StartupActionScriptManager.saveActionScript(List.of(new DeleteCommand(Path.of("/p/bad"))), script);
        // The bytes are kept to show that a call with no matching marker leaves the file unchanged
        // byte for byte.
        byte[] before = Files.readAllBytes(script);

        PluginActionScriptCleaner.removeInstallCommandsFromFile(script, Set.of("other"));
        assertArrayEquals(before, Files.readAllBytes(script));

        PluginActionScriptCleaner.removeInstallCommandsFromFile(script, Set.of("bad"));
        assertTrue(Files.notExists(script));
        // a missing script stays missing
        PluginActionScriptCleaner.removeInstallCommandsFromFile(script, Set.of("bad"));
        assertTrue(Files.notExists(script));
    }
}
