/*
 * Runs the plugin jobs inside an IdeFixture that loads both plugins, then checks three kinds of
 * effect: the monitoring records, matched by code and text suffix; the files the IDE reads on
 * restart, which are disabled_plugins.txt and the startup action.script; and the fatal errors or
 * dialogs raised on a refusal. Each test lays out its plugin folders and zips before fixture.start
 * and closes the fixture through try-with-resources. The jobs are reached through the toggle
 * services, through the IDE's own user entry points and through application exit, and the suffix
 * "by togglePlugin" or "by user" tells which one started the change.
 */
package ru.obriro.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.diagnostic.MessagePool;
import com.intellij.ide.plugins.DynamicPluginEnabler;
import com.intellij.ide.plugins.PluginInstaller;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.newui.PluginManagerSessionService;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.ui.Messages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.obriro.plugin.service.DisablePluginService;
import ru.obriro.plugin.service.EnablePluginService;
import ru.obriro.plugin.service.UninstallPluginService;
import standin.IdeFixture;

/**
 * The toggle plugin's jobs on plugins, and the monitoring records of each change, with both plugins loaded.
 */
class PluginJobsTest {

    /**
     * Reads back the startup action script as strings such as "delete <path>" or "unzip <zip> to
     * <dir>", so tests can compare whole command lists.
     */
    private static List<String> script(IdeFixture fixture) throws Exception {
        return StartupActionScriptManager.loadActionScript(fixture.startupScriptDir().resolve("action.script"))
                .stream().map(Object::toString).toList();
    }

    /**
     * Waits for a record of the given code whose extension text ends with the suffix, and returns
     * that text. The wait is itself the check. Because it matches by predicate, the awaits need
     * not follow the order in which the records were sent, as the enable step shows with p.two
     * awaited before p.one.
     */
    private static String text(IdeFixture fixture, String code, String end) {
        return fixture.awaitRecord(code, r -> r.path("extension").path("text").asText().endsWith(end)).path("extension").path("text").asText();
    }

    @Test
    void disableThenEnableListedPlugins() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            IdeFixture.pluginFolder(fixture.plugins, "p.one", "1.0");
            IdeFixture.pluginFolder(fixture.plugins, "p.two", "1.0");
            // Both plugin folders exist before start, so p.one and p.two are present when the jobs
            // run.
            fixture.start(null, "001_ru", "002_plugin");
            // The config dir's disabled_plugins.txt holds the ids of disabled plugins, one per
            // line, and the asserts read it directly.
            Path disabled = fixture.config.resolve("disabled_plugins.txt");

            // the change applies after a restart, so each answers that one is needed
            assertTrue(DisablePluginService.getInstance().proceed(null, List.of("p.one", "p.two", "never.made.id")));
            // The id that names no plugin gives no record; the count at the end of the test proves
            // that only two disable records were ever sent.
            text(fixture, "ObriRoPluginDisable", "(p.one, ver: 1.0) disabled by togglePlugin");
            text(fixture, "ObriRoPluginDisable", "(p.two, ver: 1.0) disabled by togglePlugin");
            // The lines are sorted because the test does not check their order in the file.
            assertEquals(List.of("p.one", "p.two"), Files.readAllLines(disabled).stream().sorted().toList());

            assertTrue(EnablePluginService.getInstance().proceed(null, List.of("p.one", "p.two")));
            text(fixture, "ObriRoPluginEnable", "(p.two, ver: 1.0) enabled by togglePlugin");
            text(fixture, "ObriRoPluginEnable", "(p.one, ver: 1.0) enabled by togglePlugin");
            // Enabling both removes their lines and leaves the file empty; readAllLines would
            // throw if the file had been deleted instead.
            assertEquals(List.of(), Files.readAllLines(disabled));

            // An empty list answers false and must leave the file and the records as they were.
            assertFalse(DisablePluginService.getInstance().proceed(null, List.of()));
            // settle gives any late background work time to run, so the checks below would catch a
            // stray write or an extra record.
            IdeFixture.settle();
            assertEquals(List.of(), Files.readAllLines(disabled));
            // There are two records, one for each real plugin from the first call, and none for
            // never.made.id or for the empty call.
            assertEquals(2, fixture.records("ObriRoPluginDisable").size());
        }
    }

    @Test
    void uninstallStagesTheDeleteAndRefusesABundledPlugin() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path plugin = IdeFixture.pluginFolder(fixture.plugins, "p.one", "1.0");
            Path xml = plugin.resolve("META-INF/plugin.xml");
            // Adds require-restart="true" to the root tag, so the plugin cannot be unloaded on the
            // fly and its removal has to be staged as a delete in the startup script.
            Files.writeString(xml, Files.readString(xml).replace("<idea-plugin>", "<idea-plugin require-restart=\"true\">"));
            // A plugin under the IDE home's plugins folder loads as bundled.
            IdeFixture.pluginFolder(fixture.home.resolve("plugins"), "p.bundled", "1.0");
            fixture.start(null, "001_ru", "002_plugin");

            assertTrue(UninstallPluginService.getInstance().proceed(null, List.of("p.one")));
            text(fixture, "ObriRoPluginUninstall", "(p.one, ver: 1.0) uninstalled by togglePlugin");
            // The staged command deletes the whole plugin folder on the next start.
            assertEquals(List.of("delete " + plugin), script(fixture));

            // The answer is not checked here; the refusal shows up instead as a fatal error in the
            // MessagePool with this exact message.
            UninstallPluginService.getInstance().proceed(null, List.of("p.bundled"));
            IdeFixture.await(() -> MessagePool.getInstance().getFatalErrors(true, true).stream()
                    .anyMatch(m -> "Plugin is bundled: p.bundled".equals(m.getThrowable().getMessage())));
            // The script still holds the single command from before, so the refused uninstall
            // staged nothing.
            assertEquals(List.of("delete " + plugin), script(fixture));
        }
    }

    @Test
    void aBlacklistedPluginInstalledByTheUserIsScrubbedAndOthersStay() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path other = IdeFixture.pluginFolder(fixture.plugins, "p.other", "1.0");
            fixture.start(null, "001_ru", "002_plugin");
            // Makes dialogs shown through Messages answer yes in this run, so the user install
            // goes ahead without waiting for input.
            Messages.testAnswer = Messages.YES;

            // both downloads are named alike; only the blacklisted one is scrubbed
            Path good = Files.move(IdeFixture.pluginZip(fixture.root, "p.good", "2.0"), fixture.root.resolve("marketplace-p.good.zip"));
            PluginInstaller.installFromDiskByUser(good);
            text(fixture, "ObriRoPluginInstall", "(p.good, ver: 2.0) installed by user");
            Path monokai = Files.move(IdeFixture.pluginZip(fixture.root, "monokai-pro", "1.0"), fixture.root.resolve("marketplace-monokai.zip"));
            PluginInstaller.installFromDiskByUser(monokai);
            // monokai-pro is uninstalled by the plugin itself right after the user installs it.
            text(fixture, "ObriRoPluginUninstall", "(monokai-pro, ver: 1.0) uninstalled by togglePlugin");
            // A user install copies the zip into the startup script dir and stages an unzip from
            // there.
            Path staged = fixture.startupScriptDir().resolve(good.getFileName());
            // No unzip is left for monokai-pro: its install is taken back, and only a delete of
            // its folder remains, behind p.good's delete and unzip.
            assertEquals(List.of("delete " + fixture.plugins.resolve("p.good"), "unzip " + staged + " to " + fixture.plugins,
                    "delete " + fixture.plugins.resolve("monokai-pro")), script(fixture));
            assertTrue(Files.notExists(fixture.startupScriptDir().resolve(monokai.getFileName())));
            assertTrue(Files.isRegularFile(staged));
            // p.good is still waiting in the plugin manager session as a dynamic install, and
            // monokai-pro is not.
            assertEquals(Set.of(PluginId.getId("p.good")),
                    PluginManagerSessionService.getInstance().getSession("plugin manager").dynamicPluginsToInstall.keySet());
            // The user is warned through Messages; the test matches only the start of the text.
            IdeFixture.await(() -> Messages.shown.stream().anyMatch(m -> m.startsWith("WARN: Plugin monokai-pro is not allowed")));

            // Removing p.other through the IDE's own user path logs "by user" and adds its delete
            // as the fourth command, after the three above.
            PluginInstaller.uninstallByUser(PluginManagerCore.getPlugin(PluginId.getId("p.other")));
            text(fixture, "ObriRoPluginUninstall", "(p.other, ver: 1.0) uninstalled by user");
            assertEquals("delete " + other, script(fixture).get(3));
        }
    }

    @Test
    void closingTheIdeCancelsBlacklistedInstallsAndUninstallsEnabledOnes() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            // An enabled plugin in the user's plugins folder.
            Path webcalm = IdeFixture.pluginFolder(fixture.plugins, "ris58h.webcalm", "1.0");
            IdeFixture.pluginFolder(fixture.plugins, "com.xrath.plugin.fold", "1.0");
            Files.createDirectories(fixture.config);
            // Listing the fold plugin here before start makes it load as a disabled plugin.
            Files.writeString(fixture.config.resolve("disabled_plugins.txt"), "com.xrath.plugin.fold\n");
            // This one is bundled, since it sits under the IDE home.
            IdeFixture.pluginFolder(fixture.home.resolve("plugins"), "com.karateca.jstoolbox", "1.0");
            Path zip = IdeFixture.pluginZip(fixture.startupScriptDir(), "monokai-pro", "1.0");
            // An install left pending from an earlier session: the zip sits in the startup script
            // dir with an unzip already staged for it.
            StartupActionScriptManager.addActionCommands(List.of(new StartupActionScriptManager.UnzipCommand(zip, fixture.plugins)));
            fixture.start(null, "001_ru", "002_plugin");

            fixture.ide.application.exit();

            // Only the enabled user plugin gets a delete. The disabled and the bundled ones are
            // left alone, and the pending unzip is dropped from the script.
            assertEquals(List.of("delete " + webcalm), script(fixture));
            // The pending zip file is removed as well.
            assertTrue(Files.notExists(zip));
        }
    }

    @Test
    void theUsersEnablingAndDisablingIsLogged() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            IdeFixture.pluginFolder(fixture.plugins, "p.one", "1.0");
            fixture.start(null, "001_ru", "002_plugin");

            // Goes through the IDE's own enabler, which publishes the state change on the message
            // bus, so the record ends with "by user" and not with "by togglePlugin".
            DynamicPluginEnabler.setEnabledByUser(List.of(PluginManagerCore.getPlugin(PluginId.getId("p.one"))), false);
            text(fixture, "ObriRoPluginDisable", "(p.one, ver: 1.0) disabled by user");
            DynamicPluginEnabler.setEnabledByUser(List.of(PluginManagerCore.getPlugin(PluginId.getId("p.one"))), true);
            text(fixture, "ObriRoPluginEnable", "(p.one, ver: 1.0) enabled by user");
        }
    }
}
