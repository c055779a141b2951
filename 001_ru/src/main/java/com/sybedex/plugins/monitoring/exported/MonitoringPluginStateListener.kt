/*
 * Declares a message-bus listener contract for four plugin lifecycle events, each taking the
 * affected plugin's descriptor, plus the topic that publishers and subscribers share.
 */
package com.sybedex.plugins.monitoring.exported

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.util.messages.Topic
import java.util.EventListener

interface MonitoringPluginStateListener : EventListener {
    fun disable(pluginDescriptor: IdeaPluginDescriptor)
    fun enable(pluginDescriptor: IdeaPluginDescriptor)
    fun install(pluginDescriptor: IdeaPluginDescriptor)
    fun uninstall(pluginDescriptor: IdeaPluginDescriptor)

    companion object {
        // Publishers and subscribers must use this same topic instance to reach each other.
        val TOPIC = Topic.create(
            "MonitoringPluginStateListener",
            MonitoringPluginStateListener::class.java
        )
    }
}
