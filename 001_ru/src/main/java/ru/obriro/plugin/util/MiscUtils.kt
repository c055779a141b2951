/*
 * Reads plugin metadata from resources on the plugin's own class loader, and the running IDE
 * version. The plugin id comes from the id element of META-INF/plugin.xml, parsed again on every
 * call, with a fixed fallback id when none is found; property lookups reload a bundled properties
 * file each time.
 */
package ru.obriro.plugin.util

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.extensions.PluginId
import com.intellij.util.xml.dom.XmlDomReader
import java.util.Objects
import java.util.Properties
import kotlin.jvm.JvmStatic

class MiscUtils private constructor() {

    val ideVersion: String
        get() {
            return ApplicationInfo.getInstance().getStrictVersion()
        }

    fun getPluginIdStr(): String? {
        return parseXmlAndGetId()
    }

    fun getPluginId(): PluginId {
        // Uses the fallback constant whenever parseXmlAndGetId returns null, that is, when
        // plugin.xml is missing or has no id element.
        return PluginId.getId(parseXmlAndGetId() ?: TOGGLE_PLUGIN_ID)
    }

    fun getPropValue(propKey: String): String {
        // A blank key, such as one made only of spaces, returns an empty string without reading
        // the file.
        if (Objects.isNull(propKey) || propKey.isBlank()) {
            return "";
        }
        val props = Properties()
        // Read again on every call and closed after; a missing resource makes load throw, rethrown
        // as RuntimeException.
        val inputStream = javaClass.classLoader.getResourceAsStream("messages/message.properties")
        try {
            inputStream.use { props.load(it) }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        return props.getProperty(propKey)
    }

    private fun parseXmlAndGetId(): String? {
        val pluginXmlInputStream = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml")
            ?: return null
        val xmlModel = pluginXmlInputStream.use { XmlDomReader.readXmlAsModel(it) }
        val child = xmlModel.getChild("id")
        return child?.content

    }

    companion object {
        private const val TOGGLE_PLUGIN_ID = "com.obriro.toggle"

        @JvmStatic
        fun getInstance(): MiscUtils {
            return MiscUtils()
        }
    }
}
