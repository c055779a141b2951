package ru.obriro.plugin.service;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallPluginService implements IPluginService {
  private static final Logger logger = LoggerFactory.getLogger(InstallPluginService.class);
  private static final InstallPluginService INSTANCE = new InstallPluginService();

  private InstallPluginService() {
  }

  public static InstallPluginService getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean proceed(Project project, Collection<String> pluginIdsStr) {
    // Failures and interruptions while waiting for the update check are logged and become false.
    // A false result means no restart prompt comes from this action.
    try {
      return PluginInstallExecutor.getInstance().execute(project, pluginIdsStr);
    } catch (ExecutionException | InterruptedException ee) {
      if (ee instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      logger.error("Failed to install plugins {}", pluginIdsStr, ee);
      return false;
    }
  }
}
