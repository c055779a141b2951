/*
 * Singleton that, once proceed runs, logs each plugin enable or disable reported by the platform's
 * dynamic plugin enabler.
 */
package ru.obriro.plugin.pluginState;

import com.intellij.ide.plugins.DynamicPluginEnabler;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginEnableStateChangedListener;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PluginEnablerListener extends AbstractPluginStateListener{
    private PluginEnablerListener() {}
    private static final PluginEnablerListener INSTANCE = new PluginEnablerListener();

    public static PluginEnablerListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void proceed() {
        // Each call adds another listener, so proceed should run once or changes get logged
        // repeatedly.
        DynamicPluginEnabler.addPluginStateChangedListener(new PluginEnableStateChangedListener() {
            @Override
            public void stateChanged(@NotNull Collection<? extends IdeaPluginDescriptor> descriptors, boolean state) {
                // A batch yields one log entry per descriptor, all with the same state, marked as
                // a user action.
                for (var ideaPluginDescriptor : descriptors) {
                    PluginEnablerListener.this.logStateChanges(ideaPluginDescriptor, state);
                }
            }
        });
    }


}
