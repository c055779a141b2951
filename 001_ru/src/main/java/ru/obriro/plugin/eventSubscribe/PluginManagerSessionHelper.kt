/*
 * Reads and clears pending install state for one plugin id across every open plugin manager
 * session. Both public methods go through getAllSessions, which reads the service's private
 * sessions map by reflection, so each call sees only the sessions open at that moment.
 */
package ru.obriro.plugin.eventSubscribe

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.newui.PluginManagerSession
import com.intellij.ide.plugins.newui.PluginManagerSessionService
import com.intellij.openapi.extensions.PluginId
import kotlin.jvm.JvmStatic

object PluginManagerSessionHelper {
    @JvmStatic
    fun findPendingInstalls(pluginId: PluginId): List<PendingInstallInfo> {
        // Sessions without a pending install for the id are skipped, so the list is empty when
        // none match and may hold one entry per session.
        return getAllSessions()
            .mapNotNull { it.dynamicPluginsToInstall[pluginId] }
            .map { PendingInstallInfo(it.file, it.pluginDescriptor) }
    }

    @JvmStatic
    fun clearPendingInstall(pluginId: PluginId) {
        for (session in getAllSessions()) {
            // очищаем все следы от pluginId
            session.dynamicPluginsToInstall.remove(pluginId)
            session.installsInProgress.remove(pluginId)
            session.updatesInProgress.remove(pluginId)
            session.pluginsToRemoveOnCancel.removeIf { plugin: IdeaPluginDescriptorImpl -> plugin.pluginId == pluginId }
        }
    }

    private fun getAllSessions(): Collection<PluginManagerSession> {
        val service = PluginManagerSessionService.getInstance()
        // Looking the field up by name throws NoSuchFieldException if the service declares no
        // field called sessions.
        val sessionsField = PluginManagerSessionService::class.java.getDeclaredField("sessions").also {
            it.isAccessible = true
        }
        @Suppress("UNCHECKED_CAST")
        val sessionsMap = sessionsField.get(service) as Map<*, PluginManagerSession>
        return sessionsMap.values
    }
}
