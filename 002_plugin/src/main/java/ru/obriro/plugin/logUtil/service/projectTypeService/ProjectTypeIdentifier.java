/*
 * Counts project files per extension and names the project from those counts: the caller waits on
 * getProjectTypeMap's futures and passes the counts to getProjectTypeText.
 */
package ru.obriro.plugin.logUtil.service.projectTypeService;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ProjectTypeIdentifier {
    public static Map<FileExtensions, CompletableFuture<Integer>> getProjectTypeMap(@NotNull Project project) {
        // One future per extension runs on the common pool inside a read action, because the file
        // index needs read access; project scope leaves library files out.
        return FileExtensions.getFileExtStream().collect(Collectors.toMap(Function.identity(), fileExtension -> CompletableFuture.supplyAsync(() ->
                ReadAction.compute(() ->
                        FilenameIndex.getAllFilesByExt(project, fileExtension.getExt(), GlobalSearchScope.projectScope(project)).size())
        )));
    }
    public static String getProjectTypeText(Map<FileExtensions, Integer> extToFileCounterMap) {
        // Only nonzero counts are kept, largest first: JAVA=10, KOTLIN=3, PYTHON=0 gives "Java,
        // Kotlin project"; all zero or empty gives "Other projects".
        var text = extToFileCounterMap.entrySet().stream()
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .filter(entry -> entry.getValue() > 0)
                .map(entry -> Types.getExtToTypeMap().get(entry.getKey()).getMessage())
                .collect(Collectors.joining(", "));
        return text.isEmpty() ? "Other projects" : text + " project";
    }
}
