// Stand-in for the IDE platform's ProjectManagerListener.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectClosed(Project project) {
    }
}
