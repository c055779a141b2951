// Stand-in for the IDE platform's PluginId: ids are interned, so the same id string gives the same object.
package com.intellij.openapi.extensions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginId {
    private static final Map<String, PluginId> ids = new ConcurrentHashMap<>();
    private final String idString;

    private PluginId(String idString) {
        this.idString = idString;
    }

    public static PluginId getId(String idString) {
        return ids.computeIfAbsent(idString, PluginId::new);
    }

    /** Null for an id that was never made. */
    public static PluginId findId(String idString) {
        return ids.get(idString);
    }

    public String getIdString() {
        return idString;
    }

    @Override
    public String toString() {
        return idString;
    }
}
