/*
 * Wraps a plugin action behind one call that returns the restart flag.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public interface IToggleService {
  boolean togglePlugin(Project project, Collection<String> pluginsId);
}
