/*
 * Hands out a synchronous publisher for the monitoring listener topic on the application message
 * bus.
 */
package ru.obriro.plugin.service

import com.intellij.openapi.application.ApplicationManager
import com.sybedex.plugins.monitoring.exported.MonitoringPluginStateListener
import kotlin.jvm.JvmStatic

class PluginStateEventPublisher private constructor() {

    companion object {
        @JvmStatic
        fun getPublisher(): MonitoringPluginStateListener {
            // Looked up again on each call; a method called on the returned publisher reaches
            // subscribers before it returns.
            return ApplicationManager.getApplication().messageBus
                .syncPublisher<MonitoringPluginStateListener>(
                    MonitoringPluginStateListener.TOPIC,
                )
        }
    }
}
