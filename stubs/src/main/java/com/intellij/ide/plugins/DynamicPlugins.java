// Stand-in for the IDE platform's DynamicPlugins.
package com.intellij.ide.plugins;

public final class DynamicPlugins {
    private DynamicPlugins() {
    }

    public static boolean allowLoadUnloadWithoutRestart(IdeaPluginDescriptorImpl descriptor) {
        // Checks require-restart alone, unlike the platform's many checks.
        return !descriptor.requiresRestart();
    }
}
