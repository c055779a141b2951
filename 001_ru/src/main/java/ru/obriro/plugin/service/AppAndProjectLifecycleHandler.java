/*
 * Hooks plugin processing into the IDE lifecycle. When the first frame is created, the queued
 * plugin actions are applied before the subscriber's reload listener is set up. Shutdown hooks
 * hand over to PluginStateSubscriber, then each hook runs the interface's default behaviour.
 */
package ru.obriro.plugin.service;

import com.intellij.ide.AppLifecycleListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.obriro.plugin.eventSubscribe.PluginStateSubscriber;

public class AppAndProjectLifecycleHandler implements AppLifecycleListener {
  @Override
  public void appFrameCreated(@NotNull List<String> commandLineArgs) {
    // The null project means the tasks started here belong to no project.
    PluginsToggleProcessor.getInstance().process(null);
    PluginStateSubscriber.getInstance().pluginInstallWithReloadListener();
    AppLifecycleListener.super.appFrameCreated(commandLineArgs);
  }

  @Override
  public void appWillBeClosed(boolean isRestart) {
    PluginStateSubscriber.getInstance().pluginInstallWithoutReloadListener();
    AppLifecycleListener.super.appWillBeClosed(isRestart);
  }

  @Override
  public void appClosing() {
    PluginStateSubscriber.getInstance().cancelPendingBlacklistedInstallsOnShutdown();
    AppLifecycleListener.super.appClosing();
  }

}
