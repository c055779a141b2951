/*
 * Watches the IDE message pool and logs, through LogManager, each fatal error that can be traced
 * to a plugin as two application events: plugin id, version and name first, then the formatted
 * stack trace. One shared instance exists, and nothing is logged until proceed registers the
 * listener. The id-to-descriptor map is built once in proceed, so a plugin missing from it is
 * logged without a version.
 */
package ru.obriro.plugin.errorHandler;

import com.intellij.diagnostic.AbstractMessage;
import com.intellij.diagnostic.MessagePool;
import com.intellij.diagnostic.MessagePoolListener;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginUtil;
import com.intellij.openapi.extensions.PluginId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obriro.plugin.logUtil.dto.EventConsts;
import ru.obriro.plugin.logUtil.service.LogManager;

public class IdeErrorHandler {

    private static final IdeErrorHandler INSTANCE = new IdeErrorHandler();

    private IdeErrorHandler() {
    }

    public static IdeErrorHandler getInstance() {
        return INSTANCE;
    }

    public void proceed() {
        Map<PluginId, IdeaPluginDescriptorImpl> plugins = PluginManagerCore.INSTANCE.buildPluginIdMap();
        MessagePool.getInstance().addListener(new MessagePoolListener() {
            @Override
            public void newEntryAdded() {
                // Unread messages only; with setRead below, a message handled once is not logged
                // again when the next entry fires the listener.
                List<AbstractMessage> msgList = MessagePool.getInstance().getFatalErrors(false, true);
                for (AbstractMessage msg : msgList) {
                    Throwable t = msg.getThrowable();
                    // Null when the throwable cannot be tied to a plugin; such a message is
                    // skipped yet still marked read.
                    PluginId pluginId = PluginUtil.getInstance().findPluginId(t);
                    if (pluginId != null) {
                        logPluginsError(pluginId, plugins);
                        logStackTrace(pluginId, msg, plugins);
                    }
                    msg.setRead(true);
                }
            }
        });
    }

    private void logStackTrace(PluginId pluginId, AbstractMessage msg, Map<PluginId, IdeaPluginDescriptorImpl> plugins) {
        // The version is added only when the descriptor is in the map; the trace follows a blank
        // line.
        String stackTrace = String.format("Exception in plugin %s, \n\n%s", pluginId.getIdString(), msg.getThrowableText());
        if (plugins.get(pluginId) != null) {
            stackTrace = String.format("Exception in plugin %s (ver: %s), \n\n%s", pluginId.getIdString(), plugins.get(pluginId).getVersion(), msg.getThrowableText());
        }
        Map<String, Object> obj = new HashMap<>();
        obj.put("full_proof", "off");
        obj.put("stackTrace", stackTrace);
        LogManager.getInstance().logApplication(EventConsts.GIGA_IDE_PLUGIN_EXCEPTION_DETAILS, obj);
    }

    private void logPluginsError(PluginId pluginId, Map<PluginId, IdeaPluginDescriptorImpl> plugins) {
        // The name comes from PluginUtil, while the version again depends on the map lookup.
        String data = String.format("pluginId: %s, pluginName: %s", pluginId.getIdString(), PluginUtil.getInstance().findPluginName(pluginId));
        if (plugins.get(pluginId) != null) {
            data = String.format("pluginId: %s (ver: %s), pluginName: %s", pluginId.getIdString(), plugins.get(pluginId).getVersion(), PluginUtil.getInstance().findPluginName(pluginId));
        }
        Map<String, Object> obj = new HashMap<>();
        obj.put("full_proof", "off");
        obj.put("pluginInfo", data);
        LogManager.getInstance().logApplication(EventConsts.GIGA_IDE_PLUGIN_EXCEPTION, obj);
    }
}
