/*
 * Checks how LogManager builds a record. A project gives its folder name, or "empty" once it is
 * disposed. The extension holds the uniqueId, full_proof and any key with a non-empty value, but
 * only while UniqueIdService has an id. The last test checks that UniqueIdService takes its id
 * from the first line of .hash under the config dir and writes that file only when it is missing.
 */
package ru.obriro.plugin.logUtil.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import standin.IdeFixture;

class LogManagerTest {

    @Test
    void projectDataGoesOnlyWithNameAndTextAndADisposedProjectIsEmpty() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            // The config dir must exist, since formUniqueId reads or writes .hash there.
            Files.createDirectories(fixture.config);
            UniqueIdService.getInstance().formUniqueId();
            Project project = new Project(Files.createDirectories(fixture.root.resolve("erp")));
            // An empty value leaves the key out, so the extension holds only the two fixed
            // entries.
            LogManager.getInstance().logProject("NameOnly", project, "key", "");
            project.dispose();
            // After dispose, the record's project reads "empty", but the key and value still go
            // in.
            LogManager.getInstance().logProject("Disposed", project, "key", "value");

            JsonNode nameOnly = fixture.awaitRecord("NameOnly");
            assertEquals("erp", nameOnly.path("project").asText());
            assertEquals(Map.of("uniqueId", UniqueIdService.getInstance().getUniqueId(), "full_proof", "off"),
                    Map.of("uniqueId", nameOnly.path("extension").path("uniqueId").asText(), "full_proof", nameOnly.path("extension").path("full_proof").asText()));
            assertEquals(2, nameOnly.path("extension").size());
            JsonNode disposed = fixture.awaitRecord("Disposed");
            assertEquals("empty", disposed.path("project").asText());
            assertEquals("value", disposed.path("extension").path("key").asText());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void withoutAUniqueIdNoExtensionIsSent() throws Exception {
        // Reaches the service's private id holder through reflection so that this test can empty
        // it.
        var field = UniqueIdService.class.getDeclaredField("uniqueIdAtomic");
        field.setAccessible(true);
        AtomicReference<String> uniqueId = (AtomicReference<String>) field.get(UniqueIdService.getInstance());
        // The service instance outlives the test, so the old id is saved here and set back in
        // finally for the tests that follow.
        String kept = uniqueId.getAndSet(null);
        try (IdeFixture fixture = new IdeFixture()) {
            Map<String, Object> data = new HashMap<>(Map.of("content", "dropped"));
            LogManager.getInstance().logApplication("NoId", data);
            // With no id the record has no extension at all, and the content entry is dropped.
            assertTrue(fixture.awaitRecord("NoId").path("extension").isNull());
            LogManager.getInstance().logProject("NoIdProject", null);
            assertTrue(fixture.awaitRecord("NoIdProject").path("extension").isNull());
        } finally {
            uniqueId.set(kept);
        }
    }

    @Test
    void theUniqueIdIsTheFirstLineOfTheHashFileWhichIsMadeOnce() throws Exception {
        try (IdeFixture fixture = new IdeFixture()) {
            Path hash = Files.createDirectories(fixture.config).resolve(".hash");
            UniqueIdService.getInstance().formUniqueId();
            assertEquals(Files.readString(hash), UniqueIdService.getInstance().getUniqueId());
            // An id the service makes is all digits.
            assertTrue(UniqueIdService.getInstance().getUniqueId().matches("\\d+"));

            // Only the first line counts, so the id becomes abc.
            Files.writeString(hash, "abc\nxyz\n");
            UniqueIdService.getInstance().formUniqueId();
            assertEquals("abc", UniqueIdService.getInstance().getUniqueId());

            // An empty file gives a new all-digit id, but the file is not rewritten and stays
            // empty.
            Files.writeString(hash, "");
            UniqueIdService.getInstance().formUniqueId();
            assertTrue(UniqueIdService.getInstance().getUniqueId().matches("\\d+"));
            assertEquals("", Files.readString(hash));
        }
    }
}
