/*
 * Pairs a plugin file path with its descriptor; either may be null.
 */
package ru.obriro.plugin.eventSubscribe

import com.intellij.ide.plugins.IdeaPluginDescriptor
import java.nio.file.Path
import kotlin.jvm.JvmField

class PendingInstallInfo(
    @JvmField val file: Path?,
    @JvmField val descriptor: IdeaPluginDescriptor?
)
