/*
 * Adapts an IPluginService to IToggleService by forwarding the project and ids and returning the
 * restart flag unchanged.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public class PluginsToggleService implements IToggleService {
  private final IPluginService service;

  public PluginsToggleService(IPluginService service) {
    this.service = service;
  }

  @Override
  public boolean togglePlugin(Project project, Collection<String> pluginsId) {
    return this.service.proceed(project, pluginsId);
  }
}
