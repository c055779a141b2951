/*
 * Downloads plugins that are missing or need an update, and schedules them to be installed on the
 * next start. The id filtering and update check run on the caller's thread. The download then runs
 * as a background task, which writes startup action commands and publishes an install event for
 * each plugin.
 */
package ru.obriro.plugin.service;

import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.PluginNode;
import com.intellij.ide.plugins.RepositoryHelper;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.updateSettings.impl.PluginDownloader;
import com.intellij.openapi.updateSettings.impl.UpdateSettings;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

import ru.obriro.plugin.util.UpdateCheck;

public class PluginInstallExecutor {
  private static final PluginInstallExecutor INSTANCE = new PluginInstallExecutor();

  private PluginInstallExecutor() {
  }

  public static PluginInstallExecutor getInstance() {
    return INSTANCE;
  }

  public boolean execute(Project project, Collection<String> pluginIdsStr) throws ExecutionException, InterruptedException {
    // getId yields an id even for unregistered strings. Already installed ids are dropped, so for
    // ["a","b"] with "a" installed the set is {b}.
    Set<PluginId> pluginIds = pluginIdsStr.stream()
      .map(PluginId::getId)
      .filter(pluginId -> !PluginManager.isPluginInstalled(pluginId))
      .collect(Collectors.toSet());
    // The update check runs on a pooled thread, and get() blocks the caller until it finishes. Its
    // failures surface as ExecutionException.
    Set<PluginId> pluginsToUpdate = ApplicationManager.getApplication().executeOnPooledThread(() -> UpdateCheck.getInstance().needUpdatePlugin(pluginIdsStr)).get();
    if (CollectionUtils.isNotEmpty(pluginsToUpdate)) {
      // Installed plugins that have an update are added back, so they are downloaded again.
      pluginIds.addAll(pluginsToUpdate);
    }
    // Nothing to fetch, so no task is queued.
    if (CollectionUtils.isEmpty(pluginIds)) {
      return false;
    }
    // queue() returns at once, and the download happens later on a background thread.
    new Task.Backgroundable(project, "Install plugin") {
      @RequiresBackgroundThread
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // Saved so the third-party setting can be restored after the downloads.
        boolean prevStateForThirdParty = UpdateSettings.getInstance().isThirdPartyPluginsAllowed();
        Collection<PluginNode> plugins = RepositoryHelper.loadPlugins(pluginIds);
        // Returning here happens before the setting is changed, so nothing needs restoring.
        if (CollectionUtils.isEmpty(plugins)) {
          return;
        }
        UpdateSettings.getInstance().setThirdPartyPluginsAllowed(true);
        // A failed plugin is thrown only after the others are installed and the setting is restored.
        IOException failure = null;
        for (PluginNode plugin : plugins) {
          try {
            var downloader = PluginDownloader.createDownloader(plugin, plugin.getRepositoryName(), null);
            // A downloader that fails to prepare is skipped, and no event is published for it.
            if (downloader.prepareToInstall(indicator)) {
              installAfterRestart(downloader.getFilePath());
              PluginStateEventPublisher.getPublisher().install(plugin);
            }
          } catch (IOException e) {
            // Only the last IOException is kept. Earlier ones are replaced.
            failure = e;
          }
        }
        UpdateSettings.getInstance().setThirdPartyPluginsAllowed(prevStateForThirdParty);
        if (failure != null) {
          throw new RuntimeException(failure);
        }
      }
    }.queue();
    // The return value is always false, so installing alone never makes the processor show the
    // shutdown dialog.
    return false;
  }

  /**
   * Queues startup script commands that the IDE applies on its next start, not now.
   */
  private void installAfterRestart(@NotNull Path sourceFile) throws IOException {
    List<StartupActionScriptManager.ActionCommand> commands = new ArrayList<>();
    var toDir = Path.of(PathManager.getPluginsPath());
    if (sourceFile.getFileName().toString().endsWith(".jar")) {
      // A single jar is copied into the plugins directory under its own file name.
      commands.add(new StartupActionScriptManager.CopyCommand(sourceFile, toDir.resolve(sourceFile.getFileName())));
    } else {
      // The archive's old root folder is deleted before unzipping, so files from a previous
      // version don't remain.
      commands.add(new StartupActionScriptManager.DeleteCommand(toDir.resolve(rootEntryName(sourceFile))));
      commands.add(new StartupActionScriptManager.UnzipCommand(sourceFile, toDir));
    }
    StartupActionScriptManager.addActionCommands(commands);
  }

  /**
   * Returns the first path segment of the first entry that has a '/' after position 0. For
   * "foo/lib/foo.jar" this gives "foo".
   */
  private String rootEntryName(@NotNull Path zip) throws IOException {
    try (var zipFile = new ZipFile(zip.toFile())) {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry zipEntry = entries.nextElement();
        String name = zipEntry.getName();
        int i = name.indexOf('/');
        if (i > 0) {
          return name.substring(0, i);
        }
      }
    }

    // Reached when every entry is skipped, which includes an empty archive.
    throw new IOException("Corrupted archive (no file entries): " + zip);
  }
}
