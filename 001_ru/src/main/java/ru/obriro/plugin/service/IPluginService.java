/*
 * Contract for one plugin action: apply it to a collection of id strings and report whether a
 * restart is needed.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

public interface IPluginService {
  boolean proceed(Project project, Collection<String> pluginIdsStr);

  /**
   * True for both null and empty collections.
   */
  default boolean isNotValidArray(Collection<String> strCollection) {
    return CollectionUtils.isEmpty(strCollection);
  }
}
