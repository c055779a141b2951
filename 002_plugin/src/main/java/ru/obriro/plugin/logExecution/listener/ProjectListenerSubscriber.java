/*
 * Holds one shared instance whose subscribe registers a new ProjectListener on the application
 * message bus for ProjectManager.TOPIC.
 */
package ru.obriro.plugin.logExecution.listener;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.ProjectManager;

public class ProjectListenerSubscriber {
    private static final ProjectListenerSubscriber INSTANCE = new ProjectListenerSubscriber();

    private ProjectListenerSubscriber() {
    }

    public static ProjectListenerSubscriber getInstance() {
        return INSTANCE;
    }

    /**
     * Each call subscribes another ProjectListener, so call it once per application.
     */
    public void subscribe() {
        // The connection is made without a parent disposable, so the listener stays subscribed for
        // as long as the message bus lives.
        ApplicationManager.getApplication().getMessageBus().connect().subscribe(ProjectManager.TOPIC, new ProjectListener());
    }
}
