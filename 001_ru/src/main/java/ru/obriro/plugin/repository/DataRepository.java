/*
 * Hands out the plugin id collections for each pending action and for the black list, delegating
 * every getter to the matching data singleton. PluginsToggleProcessor reads the four action
 * collections once, when it builds its own singleton.
 */
package ru.obriro.plugin.repository;

import java.util.Collection;

import ru.obriro.plugin.data.BlackList;
import ru.obriro.plugin.data.PluginsToDisable;
import ru.obriro.plugin.data.PluginsToEnable;
import ru.obriro.plugin.data.PluginsToInstall;
import ru.obriro.plugin.data.PluginsToUninstall;

public class DataRepository {
  /**
   * Eagerly created, so every caller shares this one repository.
   */
  private static final DataRepository INSTANCE = new DataRepository();

  private DataRepository() {
  }

  public static DataRepository getInstance() {
    return INSTANCE;
  }

  public Collection<String> getDisablePluginIds() {
    return PluginsToDisable.getInstance().getPluginIds();
  }

  public Collection<String> getEnablePluginIds() {
    return PluginsToEnable.getInstance().getPluginIds();
  }

  public Collection<String> getInstallPluginIds() {
    return PluginsToInstall.getInstance().getPluginIds();
  }

  public Collection<String> getUninstallPluginIds() {
    return PluginsToUninstall.getInstance().getPluginIds();
  }

  public Collection<String> getBlackList() {
    return BlackList.getInstance().getPluginIds();
  }
}
