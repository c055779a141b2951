/*
 * Strips startup commands that install a given plugin from a startup action script, matching them
 * by marker substrings through PluginInstallMarkers. removeInstallCommandsFromFile loads the
 * script, filters it with filterOutInstallCommands, and rewrites the file only when a command was
 * dropped.
 */
package ru.obriro.plugin.eventSubscribe;

import com.intellij.ide.startup.StartupActionScriptManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PluginActionScriptCleaner {
    private PluginActionScriptCleaner() {
    }

    @NotNull
    public static List<StartupActionScriptManager.ActionCommand> filterOutInstallCommands(
            @NotNull List<StartupActionScriptManager.ActionCommand> commands, @NotNull Set<String> markers) {
        return commands.stream()
                .filter(command -> !PluginInstallMarkers.isInstallCommandForPlugin(command, markers))
                .toList();
    }

    public static void removeInstallCommandsFromFile(@NotNull Path scriptFile, @NotNull Set<String> markers)
            throws IOException {
        // Locking on the manager class serializes this read, filter and rewrite with other code
        // that locks the same monitor.
        synchronized (StartupActionScriptManager.class) {
            List<StartupActionScriptManager.ActionCommand> commands = StartupActionScriptManager.loadActionScript(scriptFile);
            if (commands.isEmpty()) {
                return;
            }

            List<StartupActionScriptManager.ActionCommand> updatedCommands = filterOutInstallCommands(commands, markers);
            if (updatedCommands.size() == commands.size()) {
                return;
            }

            // The old file is deleted first, and when every command was removed no new file is
            // written, so no empty script is left.
            Files.deleteIfExists(scriptFile);
            if (!updatedCommands.isEmpty()) {
                StartupActionScriptManager.saveActionScript(updatedCommands, scriptFile);
            }
        }
    }
}
