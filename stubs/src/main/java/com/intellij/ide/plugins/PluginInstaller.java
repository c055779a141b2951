// Stand-in for the IDE platform's PluginInstaller: staging of installs and uninstalls for the next start.
package com.intellij.ide.plugins;

import com.intellij.ide.plugins.newui.PluginManagerSessionService;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.util.messages.Topic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipFile;

public final class PluginInstaller {
    private static final Topic<PluginStateListener> TOPIC = Topic.create("Plugin install state", PluginStateListener.class);

    private PluginInstaller() {
    }

    public static void addStateListener(PluginStateListener listener) {
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(TOPIC, listener);
    }

    /** Stages the deletion of the plugin's folder. */
    public static void uninstallAfterRestart(IdeaPluginDescriptor descriptor) throws IOException {
        StartupActionScriptManager.addActionCommands(List.of(new StartupActionScriptManager.DeleteCommand(descriptor.getPluginPath())));
    }

    /** The top folder of the archive's first entry that lies in a folder. */
    public static String rootEntryName(Path zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            return zipFile.stream().map(entry -> entry.getName()).filter(name -> name.indexOf('/') > 0)
                    .map(name -> name.substring(0, name.indexOf('/'))).findFirst()
                    .orElseThrow(() -> new IOException("Corrupted archive (no file entries): " + zip));
        }
    }

    /**
     * Host side: the user installs a plugin zip from disk. The zip is copied into the startup script
     * folder, its unzip is staged, the session records the pending install, and the listeners are told.
     */
    public static IdeaPluginDescriptorImpl installFromDiskByUser(Path zip) throws IOException {
        Path staged = PathManager.getStartupScriptDir().resolve(zip.getFileName());
        Files.createDirectories(staged.getParent());
        Files.copy(zip, staged, StandardCopyOption.REPLACE_EXISTING);
        Path pluginsDir = Path.of(PathManager.getPluginsPath());
        Path target = pluginsDir.resolve(rootEntryName(staged));
        IdeaPluginDescriptorImpl descriptor =
                new IdeaPluginDescriptorImpl(IdeaPluginDescriptorImpl.load(staged, false).getDescriptorXml(), target, false);
        StartupActionScriptManager.addActionCommands(List.of(new StartupActionScriptManager.DeleteCommand(target),
                new StartupActionScriptManager.UnzipCommand(staged, pluginsDir)));
        PluginManagerSessionService.getInstance().getSession("plugin manager").dynamicPluginsToInstall
                .put(descriptor.getPluginId(), new PendingDynamicPluginInstall(staged, descriptor));
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).install(descriptor);
        return descriptor;
    }

    /** Host side: the user uninstalls a plugin. */
    public static void uninstallByUser(IdeaPluginDescriptor descriptor) throws IOException {
        uninstallAfterRestart(descriptor);
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).uninstall(descriptor);
    }
}
