/*
 * Something started by calling proceed, such as a listener registration.
 */
package ru.obriro.plugin.pluginState;

public interface IPluginStateListener {
    void proceed();
}
