/*
 * Subscribes to the topic that the monitoring listener interface declares and forwards its four
 * events to the inherited logging methods. The single shared instance is created when the class
 * loads, and nothing is logged until proceed has been called.
 */
package ru.obriro.plugin.pluginState;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.sybedex.plugins.monitoring.exported.MonitoringPluginStateListener;

import org.jetbrains.annotations.NotNull;

/**
 * Logs the plugin state changes that the toggle plugin publishes, as not made by the user.
 */
public class TogglePluginStateListener extends AbstractPluginStateListener {
    private TogglePluginStateListener() {}
    private static final TogglePluginStateListener INSTANCE = new TogglePluginStateListener();

    public static TogglePluginStateListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void proceed() {
        // Each call subscribes another listener, so every change would be logged once per call.
        ApplicationManager.getApplication().getMessageBus().connect()
                .subscribe(MonitoringPluginStateListener.Companion.getTOPIC(), new MonitoringPluginStateListener() {
                    @Override
                    public void disable(@NotNull IdeaPluginDescriptor pluginDescriptor) {
                        // disable and enable go to logStateChanges, and install and uninstall go
                        // to logInstalledChanges; the second argument is true for enable and
                        // install, and the third is false in all four.
                        TogglePluginStateListener.this.logStateChanges(pluginDescriptor, false, false);
                    }

                    @Override
                    public void enable(@NotNull IdeaPluginDescriptor pluginDescriptor) {
                        TogglePluginStateListener.this.logStateChanges(pluginDescriptor, true, false);
                    }

                    @Override
                    public void install(@NotNull IdeaPluginDescriptor pluginDescriptor) {
                        TogglePluginStateListener.this.logInstalledChanges(pluginDescriptor, true, false);
                    }

                    @Override
                    public void uninstall(@NotNull IdeaPluginDescriptor pluginDescriptor) {
                        TogglePluginStateListener.this.logInstalledChanges(pluginDescriptor, false, false);
                    }
                });
    }
}
