/*
 * Matches plugin id strings against the enabled plugin updates reported by UpdateChecker. Each
 * call fetches that update list again through getInternalPluginUpdates.
 */
package ru.obriro.plugin.util

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.updateSettings.impl.PluginDownloader
import com.intellij.openapi.updateSettings.impl.UpdateChecker
import com.intellij.util.containers.isEmpty
import java.util.stream.Collectors
import kotlin.jvm.JvmStatic

class UpdateCheck private constructor() {

    fun needUpdatePlugin(pluginIdStr: String): Boolean {
        // True when at least one enabled update has an id string exactly equal to the argument,
        // because the filtered stream is then non-empty.
        return !UpdateChecker.getInternalPluginUpdates().pluginUpdates.allEnabled.stream()
            .filter { pluginDownloader -> pluginDownloader.id.idString == pluginIdStr }
            .isEmpty()
    }

    fun needUpdatePlugin(pluginIdStrCollection: Collection<String>): Set<PluginId> {
        val allPluginsToUpdate = UpdateChecker.getInternalPluginUpdates().pluginUpdates.allEnabled
        // Keeps the PluginId of every enabled update whose id string appears in the collection;
        // ids with no update are left out, and duplicates collapse in the set.
        return allPluginsToUpdate.stream()
            .map { pluginDownloader: PluginDownloader -> pluginDownloader.getId() }
            .filter { pluginId: PluginId ->
                pluginIdStrCollection.stream()
                    .anyMatch { pluginIdStr: String -> pluginIdStr == pluginId.idString }
            }
            .collect(Collectors.toSet())
    }

    companion object {
        @JvmStatic
        fun getInstance(): UpdateCheck {
            return UpdateCheck()
        }
    }
}
