// Stand-in for the IDE platform's Project: a folder opened in the IDE, with a message bus of its own.
package com.intellij.openapi.project;

import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;

public class Project {
    private final Path baseDir;
    private final MessageBus messageBus = new MessageBus();
    private volatile boolean disposed;

    public Project(Path baseDir) {
        this.baseDir = baseDir.toAbsolutePath().normalize();
    }

    public String getName() {
        return baseDir.getFileName().toString();
    }

    public String getBasePath() {
        return baseDir.toString();
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        // Only sets the flag, unlike the platform, which also disposes the project's services.
        disposed = true;
    }
}
