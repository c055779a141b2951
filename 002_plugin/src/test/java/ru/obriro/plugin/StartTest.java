/*
 * Checks what the plugins do on start and close. The Started record carries the id kept in the
 * config's .hash file, the project open and close records name the project and its type, and the
 * update job fetches plugins from a local PluginRepositoryServer and stages newer ones in the
 * startup action script. The repository tests point the IDE at that server through the
 * idea.plugins.host property before start, so the update job sees only the zips laid out in the
 * test's repository folder.
 */
package ru.obriro.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.diagnostic.MessagePool;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.updateSettings.impl.UpdateSettings;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.IdeFixture;
import standin.PluginRepositoryServer;

/**
 * The start-up jobs, with both plugins loaded by the stand-in IDE from their plugin.xml.
 */
class StartTest {

    @Test
    void startSendsStartedWithTheUniqueIdKeptAcrossStarts() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            fixture.start(null, "001_ru", "002_plugin");
            // The id is written to .hash under the config dir during start, and the test reads it
            // back as the expected value.
            String id = Files.readString(fixture.config.resolve(".hash"));
            assertEquals(id, fixture.awaitRecord("ObriRoStarted").path("extension").path("uniqueId").asText());

            fixture.ide.application.exit();
            fixture.awaitRecord("ObriRoClosed");
            // Clearing the records makes the next awaitRecord see only the second start's Started
            // record and not the first one.
            fixture.audit.records.clear();
            // Restarting in the same fixture keeps the config dir, so the same .hash and the same
            // id are used again.
            fixture.start(null, "001_ru", "002_plugin");
            assertEquals(id, fixture.awaitRecord("ObriRoStarted").path("extension").path("uniqueId").asText());
        }
    }

    @Test
    void projectOpenAndCloseAreSentWithTheProjectType() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            // The project root is shop, with the sources one level down in src; start is given the
            // parent folder, so the project is named shop.
            Path project = Files.createDirectories(fixture.root.resolve("shop/src"));
            Files.writeString(project.resolve("A.java"), "class A {}");
            Files.writeString(project.resolve("B.java"), "class B {}");
            Files.writeString(project.resolve("C.kt"), "class C");
            fixture.start(project.getParent(), "001_ru", "002_plugin");

            JsonNode opened = fixture.awaitRecord("ObriRoProjectOpened");
            assertEquals("shop", opened.path("project").asText());
            // Java comes first because the two .java files outnumber the single .kt file.
            assertEquals("Java, Kotlin project", opened.path("extension").path("Project type").asText());

            fixture.ide.application.exit();
            assertEquals("shop", fixture.awaitRecord("ObriRoProjectClosed").path("project").asText());
            // Waits until the close records are in before a project is opened again after the
            // exit.
            fixture.awaitRecord("ObriRoClosed");

            fixture.ide.openProject(Files.createDirectories(fixture.root.resolve("empty")));
            // The predicate skips any record for shop. A folder with no source files is typed as
            // Other projects.
            assertEquals("Other projects", fixture.awaitRecord("ObriRoProjectOpened", r -> r.path("project").asText().equals("empty"))
                    .path("extension").path("Project type").asText());
        }
    }

    @Test
    void aNewerVersionOfAListedPluginIsStagedAndLogged() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path repository = fixture.root.resolve("repository");
            // Version 1.1.0 is meant to be newer than the loaded one, and org.other.plugin is
            // expected to bring no change.
            Path zip = IdeFixture.pluginZip(repository, "com.obriro.monitoring", "1.1.0");
            IdeFixture.pluginZip(repository, "org.other.plugin", "2.0");
            // Port 0 lets the server take any free port, and getPort returns the port it took.
            try (PluginRepositoryServer server = new PluginRepositoryServer(repository, 0)) {
                // The property is set before start so that the update job asks this server.
                System.setProperty("idea.plugins.host", "http://127.0.0.1:" + server.getPort());
                fixture.start(null, "001_ru", "002_plugin");

                assertTrue(fixture.awaitRecord("ObriRoPluginInstall").path("extension").path("text").asText()
                        .endsWith("(com.obriro.monitoring, ver: 1.1.0) installed by togglePlugin"));
                // The downloaded zip is kept in the startup script dir under its repository file
                // name.
                Path staged = fixture.startupScriptDir().resolve(zip.getFileName());
                assertTrue(Files.isRegularFile(staged));
                List<String> commands = StartupActionScriptManager.loadActionScript(fixture.startupScriptDir().resolve("action.script"))
                        .stream().map(Object::toString).toList();
                // The old folder is deleted and the staged zip is unzipped into the plugins dir on
                // the next start; org.other.plugin brings no command.
                assertEquals(List.of("delete " + fixture.plugins.resolve("com.obriro.monitoring"),
                        "unzip " + staged + " to " + fixture.plugins), commands);
            }
        }
    }

    @Test
    void aFailedDownloadLeavesTheOtherPluginsStagedAndTheSettingRestored() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path repository = fixture.root.resolve("repository");
            // listed first, and its download answers 404: the file name cuts the download URL short
            Files.move(IdeFixture.pluginZip(repository, "com.obriro.toggle", "1.1.0"), repository.resolve("a#toggle.zip"));
            // This plugin is still expected to be staged even though the toggle download fails
            // before it.
            IdeFixture.pluginZip(repository, "com.obriro.monitoring", "1.1.0");
            try (PluginRepositoryServer server = new PluginRepositoryServer(repository, 0)) {
                System.setProperty("idea.plugins.host", "http://127.0.0.1:" + server.getPort());
                fixture.start(null, "001_ru", "002_plugin");

                fixture.awaitRecord("ObriRoPluginInstall", r -> r.path("extension").path("text").asText()
                        .endsWith("(com.obriro.monitoring, ver: 1.1.0) installed by togglePlugin"));
                // The failed download shows up as a fatal error whose cause is the
                // FileNotFoundException from the 404.
                IdeFixture.await(() -> MessagePool.getInstance().getFatalErrors(true, true).stream()
                        .anyMatch(m -> m.getThrowable().getCause() instanceof FileNotFoundException));
                // The third-party-plugins setting is expected to end up false after the failure.
                assertFalse(UpdateSettings.getInstance().isThirdPartyPluginsAllowed());
            }
        }
    }

    @Test
    void nothingIsStagedWithoutANewerVersion() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path repository = fixture.root.resolve("repository");
            // The repository has only version 1.0.0, so the test expects nothing newer to be
            // found.
            IdeFixture.pluginZip(repository, "com.obriro.monitoring", "1.0.0");
            try (PluginRepositoryServer server = new PluginRepositoryServer(repository, 0)) {
                System.setProperty("idea.plugins.host", "http://127.0.0.1:" + server.getPort());
                fixture.start(null, "001_ru", "002_plugin");
                fixture.awaitRecord("ObriRoStarted");
                // Started is sent before the update check is done; settle gives the check time, so
                // the two asserts below would see any staging.
                IdeFixture.settle();
                assertTrue(fixture.records("ObriRoPluginInstall").isEmpty());
                // action.script exists only once a command has been staged.
                assertTrue(Files.notExists(fixture.startupScriptDir().resolve("action.script")));
            }
        }
    }
}
