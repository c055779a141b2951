/*
 * Starts all plugin-state logging in one call: proceed registers the enable, install and
 * TogglePluginStateListener listeners in that order, each through its own singleton.
 */
package ru.obriro.plugin.pluginState;

public class UserManipulationWithPluginListener {
    private UserManipulationWithPluginListener() {}

    private static final UserManipulationWithPluginListener INSTANCE = new UserManipulationWithPluginListener();


    public static UserManipulationWithPluginListener getInstance() {
        return INSTANCE;
    }

    public void proceed() {
        PluginEnablerListener.getInstance().proceed();
        PluginInstallerListener.getInstance().proceed();
        TogglePluginStateListener.getInstance().proceed();
    }
}
