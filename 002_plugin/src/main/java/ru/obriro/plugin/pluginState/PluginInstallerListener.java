/*
 * Singleton that, once proceed runs, logs plugin installs and uninstalls reported by the platform
 * installer as user actions.
 */
package ru.obriro.plugin.pluginState;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.plugins.PluginStateListener;

import org.jetbrains.annotations.NotNull;

public class PluginInstallerListener extends AbstractPluginStateListener{
    private PluginInstallerListener() {}
    private static final PluginInstallerListener INSTANCE = new PluginInstallerListener();

    public static PluginInstallerListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void proceed() {
        // As with the enabler listener, every proceed call registers one more listener and so one
        // more log entry per event.
        PluginInstaller.addStateListener(new PluginStateListener() {
            @Override
            public void install(@NotNull IdeaPluginDescriptor ideaPluginDescriptor) {
                PluginInstallerListener.this.logInstalledChanges(ideaPluginDescriptor, true);
            }

            @Override
            public void uninstall(@NotNull IdeaPluginDescriptor descriptor) {
                // The interface's default handling runs before the uninstall is logged with state
                // false.
                PluginStateListener.super.uninstall(descriptor);
                PluginInstallerListener.this.logInstalledChanges(descriptor, false);
            }
        });
    }




}
