/*
 * Checks that UpdateCheck asks the configured plugin repository for versions and flags an
 * installed plugin only when the repository lists a newer version of it.
 */
package ru.obriro.plugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.openapi.extensions.PluginId;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.IdeFixture;
import standin.PluginRepositoryServer;

class UpdateCheckTest {

    @Test
    void onlyPluginsWithANewerListedVersionNeedAnUpdate() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            // Installed are old.plugin 1.0 and current.plugin 2.0; the repository offers old 1.2,
            // current 2.0 and new.plugin 1.0, which is not installed.
            IdeFixture.pluginFolder(fixture.plugins, "old.plugin", "1.0");
            IdeFixture.pluginFolder(fixture.plugins, "current.plugin", "2.0");
            IdeFixture.pluginZip(fixture.root.resolve("repository"), "old.plugin", "1.2");
            IdeFixture.pluginZip(fixture.root.resolve("repository"), "current.plugin", "2.0");
            IdeFixture.pluginZip(fixture.root.resolve("repository"), "new.plugin", "1.0");
            try (PluginRepositoryServer server = new PluginRepositoryServer(fixture.root.resolve("repository"), 0)) {
                // idea.plugins.host points the repository lookup at the local server on its free
                // port.
                System.setProperty("idea.plugins.host", "http://127.0.0.1:" + server.getPort());

                assertTrue(UpdateCheck.getInstance().needUpdatePlugin("old.plugin"));
                assertFalse(UpdateCheck.getInstance().needUpdatePlugin("current.plugin"));
                // A plugin that is not installed does not need an update, whatever the repository
                // lists.
                assertFalse(UpdateCheck.getInstance().needUpdatePlugin("new.plugin"));
                // The list form returns the ids that need an update, and an empty list gives an
                // empty set.
                assertEquals(Set.of(PluginId.getId("old.plugin")),
                        UpdateCheck.getInstance().needUpdatePlugin(List.of("old.plugin", "current.plugin", "new.plugin")));
                assertEquals(Set.of(), UpdateCheck.getInstance().needUpdatePlugin(List.of()));
            }
        }
    }
}
