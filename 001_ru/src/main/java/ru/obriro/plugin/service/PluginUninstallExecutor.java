/*
 * Marks installed, non-bundled plugins for removal on restart and reports whether a restart is
 * needed. The caller waits while a modal task walks the descriptors, and each descriptor is
 * handled under a shared lock. An uninstall event is published for each plugin that is marked.
 */
package ru.obriro.plugin.service;

import com.intellij.ide.plugins.DynamicPlugins;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public class PluginUninstallExecutor {
  private static final PluginUninstallExecutor INSTANCE = new PluginUninstallExecutor();
  /**
   * One static lock, so concurrent uninstall calls never prepare plugins at the same time.
   */
  static final Object lock = new Object();

  private PluginUninstallExecutor() {
  }

  public static PluginUninstallExecutor getInstance() {
    return INSTANCE;
  }

  public boolean execute(Project project, Collection<String> pluginIdsStr) {
    // findId returns null for unknown strings, and those are dropped along with ids that are not
    // installed.
    Set<IdeaPluginDescriptor> pluginDescriptors = pluginIdsStr.stream()
      .map(PluginId::findId)
      .filter(Objects::nonNull)
      .filter(PluginManager::isPluginInstalled)
      .map(PluginManagerCore::getPlugin)
      .collect(Collectors.toSet());
    if (CollectionUtils.isEmpty(pluginDescriptors)) {
      return false;
    }
    // A one-element array lets the anonymous task update the flag from inside run(). The modal
    // task has finished when queue() returns, so the flag is read after it is set.
    boolean[] needRestart = new boolean[]{false};
    // The false argument makes the modal task non-cancellable.
    new Task.Modal(project, "Uninstall plugin", false) {
      @RequiresBackgroundThread
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // A failure is thrown only after the remaining plugins have been handled.
        RuntimeException failure = null;
        for (IdeaPluginDescriptor pluginDescriptor : pluginDescriptors) {
          try {
            // The |= keeps the flag true once any plugin needs a restart.
            needRestart[0] |= prepareToUninstall((IdeaPluginDescriptorImpl) pluginDescriptor);
          } catch (IOException e) {
            // As in the bundled case, only the last failure is rethrown.
            failure = new RuntimeException(e);
          } catch (IllegalArgumentException e) {
            failure = e;
          }
        }
        if (failure != null) {
          throw failure;
        }
      }
    }.queue();
    return needRestart[0];
  }

  private boolean prepareToUninstall(@NotNull IdeaPluginDescriptorImpl pluginDescriptor) throws IOException {
    synchronized (lock) {
      // Rechecked under the lock because the plugin may have been removed since the stream
      // filtered it.
      if (!PluginManagerCore.isPluginInstalled(pluginDescriptor.getPluginId())) {
        return false;
      } else if (pluginDescriptor.isBundled()) {
        // Bundled plugins are rejected with an exception; the other plugins are still uninstalled.
        throw new IllegalArgumentException("Plugin is bundled: " + pluginDescriptor.getPluginId());
      } else {
        // Only a plugin that is enabled and can't be unloaded dynamically needs a restart. A
        // disabled plugin never does.
        boolean needRestart = pluginDescriptor.isEnabled() && !DynamicPlugins.allowLoadUnloadWithoutRestart(pluginDescriptor);
        // Schedules removal and publishes the event while still holding the lock.
        PluginInstaller.uninstallAfterRestart(pluginDescriptor);
        PluginStateEventPublisher.getPublisher().uninstall(pluginDescriptor);
        return needRestart;
      }
    }
  }
}
