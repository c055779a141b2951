/*
 * Disables the requested plugins through PluginsToggleExecutor and returns whether the IDE must
 * restart.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public class DisablePluginService implements IPluginService {
  private static final DisablePluginService INSTANCE = new DisablePluginService();

  private DisablePluginService() {
  }

  public static DisablePluginService getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean proceed(Project project, Collection<String> pluginIdsStr) {
    // Null or empty input returns false without calling the executor, so no restart is requested.
    if (this.isNotValidArray(pluginIdsStr)) {
      return false;
    }
    return PluginsToggleExecutor.getInstance().disablePlugin(pluginIdsStr);
  }
}
