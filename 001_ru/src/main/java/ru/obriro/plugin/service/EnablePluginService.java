/*
 * Enables the requested plugins through PluginsToggleExecutor and returns whether the IDE must
 * restart.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public class EnablePluginService implements IPluginService {
  private static final EnablePluginService INSTANCE = new EnablePluginService();

  private EnablePluginService() {
  }

  public static EnablePluginService getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean proceed(Project project, Collection<String> pluginIdsStr) {
    // Null or empty input returns false without calling the executor, so no restart is requested.
    if (this.isNotValidArray(pluginIdsStr)) {
      return false;
    }
    return PluginsToggleExecutor.getInstance().enablePlugin(pluginIdsStr);
  }
}
