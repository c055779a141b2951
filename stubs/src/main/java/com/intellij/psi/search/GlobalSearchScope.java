// Stand-in for the IDE platform's GlobalSearchScope: the files of one project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class GlobalSearchScope {
    final Project project;

    private GlobalSearchScope(Project project) {
        this.project = project;
    }

    public static GlobalSearchScope projectScope(Project project) {
        return new GlobalSearchScope(project);
    }
}
