/*
 * Runs every plugin action over its pending ids from DataRepository. If any action reports that a
 * restart is needed, it offers to shut down or restart. Both maps are built once, along with the
 * singleton, and the services are wrapped anew on each run.
 */
package ru.obriro.plugin.service;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import ru.obriro.plugin.data.PluginAction;
import ru.obriro.plugin.repository.DataRepository;
import ru.obriro.plugin.util.ShutdownDialog;

public class PluginsToggleProcessor {
  private static final PluginsToggleProcessor INSTANCE = new PluginsToggleProcessor();

  /**
   * Each supplier builds a fresh PluginsToggleService around the shared action singleton.
   */
  private final Map<PluginAction, Supplier<PluginsToggleService>> actionToToggleServiceMap = Map.of(
      PluginAction.ENABLE,
      () -> new PluginsToggleService(EnablePluginService.getInstance()),
      PluginAction.DISABLE,
      () -> new PluginsToggleService(DisablePluginService.getInstance()),
      PluginAction.INSTALL,
      () -> new PluginsToggleService(InstallPluginService.getInstance()),
      PluginAction.UNINSTALL,
      () -> new PluginsToggleService(UninstallPluginService.getInstance())
  );

  /**
   * The id collections are captured once, and Map.of rejects a null value, so each repository
   * getter must return non-null.
   */
  private final Map<PluginAction, Collection<String>> actionToPluginsMap = Map.of(
      PluginAction.ENABLE,
      DataRepository.getInstance().getEnablePluginIds(),
      PluginAction.DISABLE,
      DataRepository.getInstance().getDisablePluginIds(),
      PluginAction.INSTALL,
      DataRepository.getInstance().getInstallPluginIds(),
      PluginAction.UNINSTALL,
      DataRepository.getInstance().getUninstallPluginIds()
  );

  private PluginsToggleProcessor() {
  }

  public static PluginsToggleProcessor getInstance() {
    return INSTANCE;
  }

  public void process(Project project) {
    boolean result = false;
    // Actions run in PluginAction declaration order.
    for (PluginAction pluginAction : PluginAction.values()) {
      // Any action missing from either map is skipped.
      if (this.actionToToggleServiceMap.get(pluginAction) == null
          || this.actionToPluginsMap.get(pluginAction) == null
      ) {
        continue;
      }
      // The compound |= always evaluates the right side, so every action runs even after one
      // returns true.
      result |= this.actionToToggleServiceMap.get(pluginAction).get().togglePlugin(project, this.actionToPluginsMap.get(pluginAction));
    }
    if (result) {
      // Deferred with invokeLater so the dialog appears after the current event finishes.
      ApplicationManager.getApplication().invokeLater(ShutdownDialog::shutdownOrRestartApp);
    }
  }
}
