/*
 * Names the four kinds of change that can be applied to a plugin.
 */
package ru.obriro.plugin.data;

public enum PluginAction {
    ENABLE, DISABLE, INSTALL, UNINSTALL
}
