/*
 * Checks getProjectTypeText: types are named by file count, highest first (Kotlin 5 before Java
 * 2), zero counts are dropped, and a map with nothing left gives Other projects.
 */
package ru.obriro.plugin.logUtil.service.projectTypeService;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ProjectTypeIdentifierTest {

    @Test
    void typesAreListedByFileCountWithoutZeros() {
        assertEquals("Kotlin, Java project", ProjectTypeIdentifier.getProjectTypeText(
                Map.of(FileExtensions.JAVA, 2, FileExtensions.KOTLIN, 5, FileExtensions.PYTHON, 0)));
        assertEquals("Other projects", ProjectTypeIdentifier.getProjectTypeText(Map.of(FileExtensions.TS, 0)));
        assertEquals("Other projects", ProjectTypeIdentifier.getProjectTypeText(Map.of()));
    }
}
