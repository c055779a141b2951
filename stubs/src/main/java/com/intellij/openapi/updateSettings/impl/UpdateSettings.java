// Stand-in for the IDE platform's UpdateSettings.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.openapi.application.ApplicationManager;

public final class UpdateSettings {
    /**
     * Held only in memory; the platform's setting survives restarts.
     */
    private volatile boolean thirdPartyPluginsAllowed;

    public static UpdateSettings getInstance() {
        return ApplicationManager.getApplication().getService(UpdateSettings.class);
    }

    public boolean isThirdPartyPluginsAllowed() {
        return thirdPartyPluginsAllowed;
    }

    public void setThirdPartyPluginsAllowed(boolean value) {
        thirdPartyPluginsAllowed = value;
    }
}
