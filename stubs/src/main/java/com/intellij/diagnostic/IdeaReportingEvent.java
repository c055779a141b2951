// Stand-in for the IDE platform's IdeaReportingEvent: a logging event with the plugin it is traced to.
package com.intellij.diagnostic;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;

public class IdeaReportingEvent extends IdeaLoggingEvent {
    private final IdeaPluginDescriptor plugin;

    public IdeaReportingEvent(AbstractMessage message, IdeaPluginDescriptor plugin) {
        super(message.getThrowable());
        this.plugin = plugin;
    }

    public IdeaPluginDescriptor getPlugin() {
        return plugin;
    }
}
