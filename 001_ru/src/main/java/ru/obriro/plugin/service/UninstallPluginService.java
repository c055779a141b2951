/*
 * Forwards uninstall requests to PluginUninstallExecutor without an emptiness check of its own.
 * The executor returns false when none of the listed plugins is installed.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public class UninstallPluginService implements IPluginService {
  private static final UninstallPluginService INSTANCE = new UninstallPluginService();

  private UninstallPluginService() {
  }

  public static UninstallPluginService getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean proceed(Project project, Collection<String> pluginIdsStr) {
    return PluginUninstallExecutor.getInstance().execute(project, pluginIdsStr);
  }
}
