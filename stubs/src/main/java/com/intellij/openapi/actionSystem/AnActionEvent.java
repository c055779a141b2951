// Stand-in for the IDE platform's AnActionEvent.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final Project project;

    public AnActionEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
