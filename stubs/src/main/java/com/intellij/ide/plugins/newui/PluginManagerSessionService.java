// Stand-in for the IDE platform's PluginManagerSessionService: the open plugin manager sessions.
package com.intellij.ide.plugins.newui;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginManagerSessionService {
    private final Map<String, PluginManagerSession> sessions = new ConcurrentHashMap<>();

    public static PluginManagerSessionService getInstance() {
        return ApplicationManager.getApplication().getService(PluginManagerSessionService.class);
    }

    /** Host side: the session of the plugin manager the user works in. */
    public PluginManagerSession getSession(String sessionId) {
        return sessions.computeIfAbsent(sessionId, id -> new PluginManagerSession());
    }
}
