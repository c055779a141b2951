/*
 * Keeps blacklisted plugins from being installed or staying active. The listener path reacts to
 * each install of a blacklisted plugin: it strips pending install commands and staged files,
 * schedules an uninstall, publishes an uninstall event and warns the user. The startup path
 * cancels pending blacklisted installs first, then schedules an uninstall for each blacklisted
 * plugin that is present, enabled and not bundled. Both paths share marker collection, the
 * action.script file in the startup script directory and pending-session lookups, and each reads
 * the blacklist from DataRepository when it runs.
 */
package ru.obriro.plugin.eventSubscribe;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginStateListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.ui.Messages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.obriro.plugin.repository.DataRepository;
import ru.obriro.plugin.service.PluginStateEventPublisher;
import ru.obriro.plugin.util.MiscUtils;

public class PluginStateSubscriber {

    private static final PluginStateSubscriber INSTANCE = new PluginStateSubscriber();

    private static final Logger log = LoggerFactory.getLogger(PluginStateSubscriber.class);

    private PluginStateSubscriber() { }

    public static PluginStateSubscriber getInstance() {
        return INSTANCE;
    }

    public void pluginInstallWithReloadListener() {
        // The listener fires once for each installed descriptor, and a plugin that is not
        // blacklisted passes through with no action.
        PluginInstaller.addStateListener(new PluginStateListener() {
            @Override
            public void install(@NotNull IdeaPluginDescriptor ideaPluginDescriptor) {
                String pluginIdStr = ideaPluginDescriptor.getPluginId().getIdString();
                Collection<String> blackList = DataRepository.getInstance().getBlackList();
                if (PluginInstallMarkers.isBlacklisted(ideaPluginDescriptor.getPluginId(), blackList)) {
                    // The pending install is cleaned up before the uninstall event is published
                    // and before the warning is queued.
                    blockBlacklistedPluginInstall(ideaPluginDescriptor);
                    PluginStateEventPublisher.getPublisher().uninstall(ideaPluginDescriptor);
                    displayWarningMessage(pluginIdStr);
                }
            }
        });
    }

    public void pluginInstallWithoutReloadListener() {
        // Cancelling staged installs first means the later step only has to schedule uninstalls
        // for plugins that are already in the id map.
        cancelPendingBlacklistedInstalls();
        Map<PluginId, IdeaPluginDescriptorImpl> plugins = PluginManagerCore.INSTANCE.buildPluginIdMap();
        Set<String> pluginIdStrSet = getFilteredBlackListForPluginsWithoutReload(plugins);
        if (CollectionUtils.isNotEmpty(pluginIdStrSet)) {
            for (String pluginIdStr : pluginIdStrSet) {
                try {
                    // plugins.get is not null here, because the filter kept only ids present in
                    // the map; a failure for one id is logged and the loop moves on.
                    PluginInstaller.uninstallAfterRestart(plugins.get(PluginId.getId(pluginIdStr)));
                } catch (IOException e) {
                    log.error("Failed to schedule uninstall for blacklisted plugin {}", pluginIdStr, e);
                }
            }
        }
    }

    private void blockBlacklistedPluginInstall(@NotNull IdeaPluginDescriptor descriptor) {
        // Markers start from the descriptor and are widened with what pending session entries
        // hold, so a staged file with a different name is still caught.
        Set<String> markers = PluginInstallMarkers.collectInstallMarkers(descriptor);
        enrichMarkersFromSessions(descriptor.getPluginId(), markers);
        clearPendingInstallFromSessions(descriptor.getPluginId());
        try {
            PluginActionScriptCleaner.removeInstallCommandsFromFile(getActionScriptFile(), markers);
            deletePluginArtifacts(markers);
            // Bundled plugins get no uninstall scheduled; only their pending commands and staged
            // files are cleared.
            if (!descriptor.isBundled()) {
                PluginInstaller.uninstallAfterRestart(descriptor);
            }
        } catch (IOException e) {
            // An IOException from the script rewrite also skips artifact deletion and the
            // uninstall scheduling for this plugin.
            log.error("Failed to cancel install for blacklisted plugin {}", descriptor.getPluginId(), e);
        }
    }

    public void cancelPendingBlacklistedInstallsOnShutdown() {
        cancelPendingBlacklistedInstalls();
    }

    private void cancelPendingBlacklistedInstalls() {
        Collection<String> blackList = DataRepository.getInstance().getBlackList();
        // Works from ids alone, since a pending plugin may have no descriptor. Each id's markers
        // are the id itself plus whatever the pending sessions add.
        for (String pluginIdStr : blackList) {
            // Null or blank entries are skipped before PluginId.getId is called.
            if (pluginIdStr == null || pluginIdStr.isBlank()) {
                continue;
            }

            PluginId pluginId = PluginId.getId(pluginIdStr);
            Set<String> markers = new HashSet<>();
            markers.add(pluginIdStr);
            enrichMarkersFromSessions(pluginId, markers);
            clearPendingInstallFromSessions(pluginId);

            try {
                PluginActionScriptCleaner.removeInstallCommandsFromFile(getActionScriptFile(), markers);
                deletePluginArtifacts(markers);
            } catch (IOException e) {
                // A failure for one id is logged, and the loop continues with the next id.
                log.error("Failed to clean pending install for blacklisted plugin {}", pluginIdStr, e);
            }
        }
    }

    private static void enrichMarkersFromSessions(@NotNull PluginId pluginId, @NotNull Set<String> markers) {
        // A pending entry may carry a descriptor, a file, or both, and each non-null part adds
        // markers.
        for (PendingInstallInfo pending : PluginManagerSessionHelper.findPendingInstalls(pluginId)) {
            if (pending.descriptor != null) {
                markers.addAll(PluginInstallMarkers.collectInstallMarkers(pending.descriptor));
            }
            if (pending.file != null) {
                PluginInstallMarkers.addZipMarkers(markers, pending.file);
            }
        }
    }

    private static void deletePluginArtifacts(@NotNull Set<String> markers) {
        Path startupScriptDir = PathManager.getStartupScriptDir();
        // Without a startup script directory nothing is staged, so there is nothing to delete.
        if (!Files.isDirectory(startupScriptDir)) {
            return;
        }

        try (Stream<Path> files = Files.list(startupScriptDir)) {
            files.filter(Files::isRegularFile)
                    .filter(path -> PluginInstallMarkers.matchesAnyMarker(path.getFileName().toString(), markers))
                    .forEach(path -> {
                        try {
                            // A failed delete is logged at debug level and does not stop the scan
                            // of the remaining files.
                            Files.deleteIfExists(path);
                        } catch (IOException e) {
                            log.debug("Could not delete plugin artifact {}", path, e);
                        }
                    });
        } catch (IOException e) {
            log.debug("Could not scan startup script directory {}", startupScriptDir, e);
        }
    }

    private static void clearPendingInstallFromSessions(@NotNull PluginId pluginId) {
        PluginManagerSessionHelper.clearPendingInstall(pluginId);
    }

    private static Path getActionScriptFile() {
        // The path is rebuilt on each call from the current startup script directory.
        return PathManager.getStartupScriptDir().resolve("action.script");
    }

    private void displayWarningMessage(String pluginIdStr) {
        // The pattern comes from the plugin.incompatibility property, and the plugin id fills
        // argument {0}.
        MessageFormat formattedMessage = new MessageFormat(MiscUtils.getInstance().getPropValue("plugin.incompatibility"));
        String msg = formattedMessage.format(new Object[] { pluginIdStr });
        // invokeLater queues the dialog on the event dispatch thread instead of showing it inside
        // the listener call.
        ApplicationManager.getApplication().invokeLater(() -> Messages.showInfoMessage(msg, "WARN"));
    }

    private Set<String> getFilteredBlackListForPluginsWithoutReload(Map<PluginId, IdeaPluginDescriptorImpl> plugins) {
        // Keeps ids that are non-blank, present in the map, enabled and not bundled. For example,
        // a blacklisted id that is installed but disabled is left out and gets no uninstall
        // scheduled.
        Collection<String> blackList = DataRepository.getInstance().getBlackList();
        return blackList.stream()
                .filter(pluginIdStr -> pluginIdStr != null && !pluginIdStr.isBlank())
                .filter(pluginIdStr -> Objects.nonNull(plugins.get(PluginId.getId(pluginIdStr))))
                .filter(pluginIdStr -> plugins.get(PluginId.getId(pluginIdStr)).isEnabled())
                .filter(pluginIdStr -> !plugins.get(PluginId.getId(pluginIdStr)).isBundled())
                .collect(Collectors.toSet());
    }
}
