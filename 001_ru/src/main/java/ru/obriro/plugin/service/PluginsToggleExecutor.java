/*
 * Enables or disables plugins by id string on the event dispatch thread and returns whether the
 * IDE must restart. Each operation first keeps only the ids whose state would actually change. It
 * then applies the change through the headless enabler and publishes an event for each matching
 * loaded descriptor.
 */
package ru.obriro.plugin.service;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginEnabler;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.PluginId;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

public class PluginsToggleExecutor {
  private static final PluginsToggleExecutor INSTANCE = new PluginsToggleExecutor();

  private PluginsToggleExecutor() {
  }

  public static PluginsToggleExecutor getInstance() {
    return INSTANCE;
  }

  public boolean enablePlugin(Collection<String> pluginIds) {
    // Only currently disabled plugins are kept. For [a,b] with only b disabled, just b is enabled.
    Set<PluginId> pluginIdSet = this.getPluginIdStream(pluginIds)
      .filter(pluginId -> PluginEnabler.getInstance().isDisabled(pluginId))
      .collect(Collectors.toSet());
    if (CollectionUtils.isEmpty(pluginIdSet)) {
      return false;
    }
    // An atomic holder lets the EDT lambda hand its result back to this thread.
    AtomicBoolean needRestartAtomic = new AtomicBoolean(false);
    // Enabling and publishing the events run on the EDT, and the caller waits for them.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      // The enabler's return value becomes the restart flag.
      needRestartAtomic.set(PluginEnabler.HEADLESS.enableById(pluginIdSet));
      // Runs inside the same EDT call, so events follow the state change.
      getPluginDescriptor(pluginIdSet).forEach(descriptor -> PluginStateEventPublisher.getPublisher().enable(descriptor));
    });
    return needRestartAtomic.get();
  }

  public boolean disablePlugin(Collection<String> pluginIds) {
    // Only currently enabled plugins are kept for disabling.
    Set<PluginId> pluginIdSet = this.getPluginIdStream(pluginIds)
      .filter(pluginId -> !PluginEnabler.getInstance().isDisabled(pluginId))
      .collect(Collectors.toSet());
    if (CollectionUtils.isEmpty(pluginIdSet)) {
      return false;
    }
    AtomicBoolean needRestartAtomic = new AtomicBoolean(false);
    // Waits on the EDT as enablePlugin does.
    ApplicationManager.getApplication().invokeAndWait(() -> {
      needRestartAtomic.set(PluginEnabler.HEADLESS.disableById(pluginIdSet));
      getPluginDescriptor(pluginIdSet).forEach(descriptor -> PluginStateEventPublisher.getPublisher().disable(descriptor));
    });
    return needRestartAtomic.get();
  }

  /**
   * findId drops strings with no registered id instead of creating new ids.
   */
  private Stream<PluginId> getPluginIdStream(Collection<String> pluginIds) {
    return pluginIds.stream().map(PluginId::findId).filter(Objects::nonNull);
  }

  /**
   * Keeps each loaded descriptor whose PluginId is the same object (==) as one in the set.
   */
  private Set<IdeaPluginDescriptor> getPluginDescriptor(Collection<PluginId> pluginIds) {
    return Arrays
      .stream(PluginManagerCore.getPlugins())
      .filter(ideaPluginDescriptor -> !pluginIds
        .stream()
        .filter(pluginId -> ideaPluginDescriptor.getPluginId() == pluginId)
        .collect(Collectors.toSet()).isEmpty()
      )
      .collect(Collectors.toSet());
  }
}
