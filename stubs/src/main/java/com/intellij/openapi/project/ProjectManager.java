// Stand-in for the IDE platform's ProjectManager: the topic of project open and close events.
package com.intellij.openapi.project;

import com.intellij.util.messages.Topic;

public final class ProjectManager {
    public static final Topic<ProjectManagerListener> TOPIC = Topic.create("Project open and close events", ProjectManagerListener.class);

    private ProjectManager() {
    }
}
