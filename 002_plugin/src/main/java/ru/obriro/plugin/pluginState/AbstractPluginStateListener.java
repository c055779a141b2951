/*
 * Shared base for the plugin-state listeners: turns an enable, disable, install or uninstall of an
 * IDE plugin into a readable message and an event name, then sends both to LogManager. Subclasses
 * register with the platform in proceed and call the package-private log methods from their
 * callbacks; the two-argument overloads treat the change as a user action.
 */
package ru.obriro.plugin.pluginState;

import com.intellij.ide.plugins.IdeaPluginDescriptor;

import java.util.HashMap;
import java.util.Map;

import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;

public abstract class AbstractPluginStateListener implements IPluginStateListener {
    /**
     * The four maps pick the word and the event constant for state true or false.
     */
    private final Map<Boolean, String> enableDisable = Map.of(
            true, "enabled",
            false, "disabled"
    );

    private final Map<Boolean, String> enableDisableEvent = Map.of(
            true, EventConsts.GIGA_IDE_PLUGIN_ENABLE,
            false, EventConsts.GIGA_IDE_PLUGIN_DISABLE
    );

    private final Map<Boolean, String> installUninstall = Map.of(
            true, "installed",
            false, "uninstalled"
    );

    private final Map<Boolean, String> installUninstallEvent = Map.of(
            true, EventConsts.GIGA_IDE_PLUGIN_INSTALL,
            false, EventConsts.GIGA_IDE_PLUGIN_UNINSTALL
    );

    void logStateChanges(IdeaPluginDescriptor descriptor, boolean state){
        this.logStateChanges(descriptor, state, true);
    }

    void logStateChanges(IdeaPluginDescriptor descriptor, boolean state, boolean isUserAction) {
        var pluginVersion = descriptor.getVersion();

        var pluginIdStr = descriptor.getPluginId().getIdString();

        var pluginIdAndVersion =  pluginIdStr + ", ver: " + pluginVersion;

        var actionSrc = isUserAction ? "user" : "togglePlugin";

        // Example: name Foo, id a.b, version 1.0, state true, user action gives: Plugin "Foo"
        // (a.b, ver: 1.0) enabled by user.
        String msg = String.format("Plugin \"%s\" (%s) %s by %s", descriptor.getName(), pluginIdAndVersion, enableDisable.get(state), actionSrc);
        // A fresh payload per call, with the message under text and full_proof set to off.
        Map<String, Object> obj = new HashMap<>();
        obj.put("full_proof", "off");
        obj.put("text", msg);
        LogManager.getInstance().logApplication(enableDisableEvent.get(state), obj);
    }

    void logInstalledChanges(IdeaPluginDescriptor descriptor, boolean state){
        this.logInstalledChanges(descriptor, state, true);
    }

    void logInstalledChanges(IdeaPluginDescriptor descriptor, boolean state, boolean isUserAction) {
        var pluginVersion = descriptor.getVersion();

        var pluginIdStr = descriptor.getPluginId().getIdString();

        var actionSrc = isUserAction ? "user" : "togglePlugin";

        var pluginIdAndVersion =  pluginIdStr + ", ver: " + pluginVersion;

        // Same message shape as logStateChanges, with installed or uninstalled in place of the
        // enable word.
        String msg = String.format("Plugin \"%s\" (%s) %s by %s", descriptor.getName(), pluginIdAndVersion, installUninstall.get(state), actionSrc);
        Map<String, Object> obj = new HashMap<>();
        obj.put("full_proof", "off");
        obj.put("text", msg);

        LogManager.getInstance().logApplication(installUninstallEvent.get(state), obj);
    }

    @Override
    public abstract void proceed();
}
