// Stand-in for the IDE platform's PluginEnableStateChangedListener.
package com.intellij.ide.plugins;

import java.util.Collection;

public interface PluginEnableStateChangedListener {
    void stateChanged(Collection<? extends IdeaPluginDescriptor> descriptors, boolean enable);
}
