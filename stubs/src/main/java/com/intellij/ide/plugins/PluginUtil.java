// Stand-in for the IDE platform's PluginUtil: finds the plugin whose classes are in a stack trace.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.net.URLClassLoader;
import java.util.List;

public final class PluginUtil {
    private static final PluginUtil INSTANCE = new PluginUtil();

    public static PluginUtil getInstance() {
        return INSTANCE;
    }

    /** The plugin of the innermost frame whose class the plugin itself holds; null when no plugin does. */
    public PluginId findPluginId(Throwable throwable) {
        List<IdeaPluginDescriptorImpl> plugins = PluginManagerCore.installed();
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                String classFile = frame.getClassName().replace('.', '/') + ".class";
                for (IdeaPluginDescriptorImpl plugin : plugins) {
                    if (plugin.classLoader instanceof URLClassLoader loader && loader.findResource(classFile) != null) {
                        return plugin.getPluginId();
                    }
                }
            }
        }
        return null;
    }

    public String findPluginName(PluginId pluginId) {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(pluginId);
        return plugin == null ? null : plugin.getName();
    }
}
