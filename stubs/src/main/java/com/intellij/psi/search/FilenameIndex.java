// Stand-in for the IDE platform's FilenameIndex: walks the project's folder instead of an index.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.stream.Stream;

public final class FilenameIndex {
    private FilenameIndex() {
    }

    /**
     * Returns Paths where the platform returns VirtualFiles, and the project argument is ignored.
     */
    public static Collection<Path> getAllFilesByExt(Project project, String extension, GlobalSearchScope scope) {
        try (Stream<Path> files = Files.walk(Path.of(scope.project.getBasePath()))) {
            return files.filter(Files::isRegularFile).filter(file -> file.getFileName().toString().endsWith("." + extension)).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
